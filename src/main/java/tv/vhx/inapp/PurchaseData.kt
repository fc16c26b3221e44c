/*
 * A store purchase: the bought item's id and its token.
 */
package tv.vhx.inapp

class PurchaseData(val productId: String, val purchaseToken: String)
