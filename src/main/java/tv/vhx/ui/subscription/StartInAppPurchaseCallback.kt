/*
 * Receives the store's existing purchases and either reuses one or starts a new purchase. A
 * purchase whose productId equals inAppId goes straight to onPurchaseData. Otherwise, with a
 * non-null inAppId, a purchase-started event is logged and buy runs with an InAppPaymentListener
 * built on this object, which later reads its step, ids and callback.
 */
package tv.vhx.ui.subscription

import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.analytics.PlatformEventType
import tv.vhx.api.analytics.Screen
import tv.vhx.inapp.PurchaseData

internal class StartInAppPurchaseCallback(
    internal val step: SubscriptionStep,
    internal val inAppId: String?,
    internal val onPurchaseData: (PurchaseData) -> Unit,
    internal val productId: Long
) : (List<PurchaseData>?) -> Unit {

    override fun invoke(subscriptions: List<PurchaseData>?) {

        // A null list, as a failed request gives, finds no match and falls through to buying.
        val existingSubscription = subscriptions?.firstOrNull { it.productId == inAppId }

        existingSubscription?.let { data ->
            // Subscribed already here. Moving to subscription success flow
            onPurchaseData.invoke(data)
        } ?: run {
            inAppId?.let {
                AnalyticsClient.sendEvent(PlatformEventType.PURCHASE_STARTED, screen = Screen.COLLECTION_DETAIL, productId = productId)
                step.subscriptionManager.buy(null, it, InAppPaymentListener(this))
            }
        }
    }
}
