/*
 * Passes the result of creating a free account straight to the sign-up step's onPurchaseFinished,
 * reaching that step through the user and status callback chain.
 */
package tv.vhx.ui.subscription

import tv.vhx.api.subscription.SubscriptionManager

internal class SignUpCreateFreeAccountCallback(
    private val userCallback: SignUpUserCallback
) : (SubscriptionManager.Result<SubscriptionManager.PurchaseResult>) -> Unit {
    override fun invoke(result: SubscriptionManager.Result<SubscriptionManager.PurchaseResult>) {
        userCallback.statusCallback.optionCallback.signUp.onPurchaseFinished(result)
    }
}
