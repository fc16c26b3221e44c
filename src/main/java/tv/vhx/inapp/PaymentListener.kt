/*
 * Receives the outcome of a store purchase started with buy.
 */
package tv.vhx.inapp

interface PaymentListener {
    fun paymentSuccessful(purchaseData: PurchaseData)
    fun paymentCanceled()
    fun paymentFailed()
}
