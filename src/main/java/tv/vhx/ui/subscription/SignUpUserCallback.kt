/*
 * Starts payment for a sign-up user once the user has been validated. AVOD brands create a free
 * account with no payment. Other brands log the start of sign-up and then use an in-app purchase
 * when the step has an in-app id, or the regular subscription purchase with the step's
 * subscription id when it does not.
 */
package tv.vhx.ui.subscription

import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.analytics.PlatformEventType
import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.util.Branded
import tv.vhx.util.Device

internal class SignUpUserCallback(
    internal val statusCallback: SignUpStatusCallback
) : (SubscriptionUser) -> Unit {

    override fun invoke(user: SubscriptionUser) {
        if (Branded.isAvod) {
            statusCallback.optionCallback.signUp.subscriptionManager.createFreeAccount(
                user,
                SignUpCreateFreeAccountCallback(this)
            )
        } else {
            AnalyticsClient.sendEvent(PlatformEventType.SIGN_UP_STARTED, productId = statusCallback.optionCallback.signUp.productId)

            // The flag is set before either purchase path begins, and it is true only on Fire TV.
            statusCallback.optionCallback.signUp.waitingAmazonResponse = Device.isFireTv

            statusCallback.optionCallback.signUp.inAppId?.let { inAppId ->
                statusCallback.optionCallback.signUp.startInAppPurchase(
                    inAppId,
                    statusCallback.optionCallback.signUp.productId,
                    SignUpInAppPurchaseCallback(this, user)
                )
            } ?: run {
                statusCallback.optionCallback.signUp.subscriptionPurchase(statusCallback.optionCallback.stepView, user, statusCallback.optionCallback.signUp.subscriptionId)
            }
        }
    }
}
