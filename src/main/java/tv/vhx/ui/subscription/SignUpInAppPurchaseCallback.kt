/*
 * Runs after an in-app purchase succeeds during sign-up and moves the sign-up step on to
 * FinishSubscription. It hands over the subscription manager, the sign-up step as previous step,
 * the user captured at construction, the purchase data and the step's product id.
 */
package tv.vhx.ui.subscription

import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.inapp.PurchaseData

internal class SignUpInAppPurchaseCallback(
    private val userCallback: SignUpUserCallback,
    private val user: SubscriptionUser
) : (PurchaseData) -> Unit {

    override fun invoke(inAppPurchaseData: PurchaseData) {
        userCallback.statusCallback.optionCallback.signUp.goNext(
            SubscriptionStep.FinishSubscription(
                userCallback.statusCallback.optionCallback.signUp.subscriptionManager,
                userCallback.statusCallback.optionCallback.signUp,
                user,
                inAppPurchaseData,
                userCallback.statusCallback.optionCallback.signUp.productId
            )
        )
    }
}
