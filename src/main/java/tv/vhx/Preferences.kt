/*
 * Persists the unfinished sign-up as two nullable pairs, user email with password and store
 * product id with purchase token, in private shared preferences named subscription.
 */
package tv.vhx

import android.content.Context
import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.inapp.PurchaseData

/** The sign-up that is not finished yet, kept across starts of the app. */
class Preferences(context: Context) {

    private val preferences = context.getSharedPreferences("subscription", Context.MODE_PRIVATE)

    /**
     * Null whenever no email is stored; a missing password reads as empty. Assigning null writes
     * null to both keys, which the getter then reports as null.
     */
    var pendingSubscriptionUser: SubscriptionUser?
        get() = preferences.getString("pendingEmail", null)?.let { SubscriptionUser(it, preferences.getString("pendingPassword", "")!!) }
        set(user) = preferences.edit().putString("pendingEmail", user?.email).putString("pendingPassword", user?.password).apply()

    var pendingSubscriptionPurchaseData: PurchaseData?
        get() = preferences.getString("pendingProductId", null)?.let { PurchaseData(it, preferences.getString("pendingPurchaseToken", "")!!) }
        set(purchaseData) = preferences.edit().putString("pendingProductId", purchaseData?.productId).putString("pendingPurchaseToken", purchaseData?.purchaseToken).apply()
}
