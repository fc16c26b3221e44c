/*
 * Maps the option picked on the start screen to the next subscription step and advances to it.
 * Sign-up first checks for a pending user and purchase data saved in preferences, so a stored
 * purchase can be finished. Restore is handled asynchronously and produces no step here.
 */
package tv.vhx.ui.subscription

import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.analytics.PlatformEventType
import tv.vhx.ui.subscription.stepviews.StartStepView
import tv.vhx.util.Branded
import tv.vhx.util.Device

internal class StartPrepareViewCallback(
    internal val start: SubscriptionStep.Start,
    internal val stepView: StartStepView
) : (StartStepView.Option) -> Unit {
    override fun invoke(option: StartStepView.Option) {
        val pendingSubscriptionUser = VHXApplication.preferences.pendingSubscriptionUser
        val pendingSubscriptionPurchaseData = VHXApplication.preferences.pendingSubscriptionPurchaseData

        val nextStep = when (option) {
            StartStepView.Option.SIGN_UP -> {
                // Both pending values present resume at FinishSubscription with the saved user and
                // purchase data, and no sign-up event is logged.
                if (pendingSubscriptionUser != null && pendingSubscriptionPurchaseData != null) {
                    SubscriptionStep.FinishSubscription(
                        start.subscriptionManager,
                        start,
                        pendingSubscriptionUser,
                        pendingSubscriptionPurchaseData
                    )
                } else if (pendingSubscriptionPurchaseData == null && !Branded.isAvod && !VHXApplication.wasInstalledFromAmazon) {
                    AnalyticsClient.sendEvent(PlatformEventType.SIGN_UP, screen = stepView.screen)
                    SubscriptionStep.Plans(start.subscriptionManager, start)
                } else {
                    // Reached with pending purchase data but no user, or with no purchase data on
                    // AVOD or Amazon installs. The event is logged only in the second case, as in
                    // the plans branch.
                    if (pendingSubscriptionPurchaseData == null) {
                        AnalyticsClient.sendEvent(PlatformEventType.SIGN_UP, screen = stepView.screen)
                    }
                    SubscriptionStep.SignUp(start.subscriptionManager, start)
                }
            }

            StartStepView.Option.BROWSE -> {
                AnalyticsClient.sendEvent(PlatformEventType.BROWSE)
                SubscriptionStep.Browse(start.subscriptionManager, start)
            }

            StartStepView.Option.SIGN_IN -> {
                AnalyticsClient.sendEvent(PlatformEventType.SIGN_IN, screen = stepView.screen)

                when (Device.type) {
                    Device.Type.TV -> SubscriptionStep.TvSignIn(start.subscriptionManager, start)
                    else -> SubscriptionStep.SignIn(start.subscriptionManager, start)
                }
            }

            StartStepView.Option.RESTORE -> {
                stepView.showLoading()
                start.onSubscriptionsAvailable(StartPrepareViewNextStepCallback(this))
                // Null stops the navigation below; StartPrepareViewNextStepCallback continues once
                // the subscriptions arrive.
                null
            }
        }

        // Every option except RESTORE yields a step here, and start advances to it immediately.
        nextStep?.let { step ->
            start.goNext(step)
        }
    }
}
