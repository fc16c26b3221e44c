/*
 * Passes each account call to AccountServer and hands its answer straight to the callback, so
 * callbacks run before the method returns; only buy goes to the store, through the handler given
 * at construction. Result is either Success carrying a value or Failure carrying none, and
 * PurchaseResult holds the email the account server accepted.
 */
package tv.vhx.api.subscription

import android.app.Activity
import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.inapp.PaymentListener
import tv.vhx.inapp.PurchaseData
import tv.vhx.inapp.SubscriptionHandler

/** Joins the store's purchases to the account server's sign-up and sign-in. */
class SubscriptionManager(val handler: SubscriptionHandler) {

    enum class SubscriptionStatusResult { NONE, SUBSCRIBED }

    sealed class Result<T> {
        class Success<T>(val value: T) : Result<T>()
        class Failure<T> : Result<T>()
    }

    class PurchaseResult(val email: String)

    // The handler keeps its own activity, so the given one is not needed.
    fun buy(activity: Activity?, inAppId: String?, paymentListener: PaymentListener) {
        handler.buy(null, inAppId, paymentListener)
    }

    /**
     * SUBSCRIBED when AccountServer already has an account for the email, NONE otherwise.
     */
    fun status(email: String, callback: (SubscriptionStatusResult) -> Unit) {
        callback(AccountServer.status(email))
    }

    fun createFreeAccount(user: SubscriptionUser, callback: (Result<PurchaseResult>) -> Unit) {
        callback(AccountServer.createFreeAccount(user))
    }

    fun finishSubscription(user: SubscriptionUser, purchaseData: PurchaseData, productId: Long, callback: (Result<PurchaseResult>) -> Unit) {
        callback(AccountServer.subscribe(user, purchaseData, productId))
    }

    fun authenticate(email: String, callback: (Result<PurchaseResult>) -> Unit) {
        callback(AccountServer.signIn(email))
    }
}
