/*
 * Turns a SubscriptionHandler request result into a nullable list for the wrapped callback. A
 * completed request passes its value through, and a failed one becomes null, so later code sees
 * failure only as null.
 */
package tv.vhx.ui.subscription

import tv.vhx.inapp.PurchaseData
import tv.vhx.inapp.SubscriptionHandler

internal class OnInAppPurchasesAvailableCallback(
    private val callback: (List<PurchaseData>?) -> Unit
) : (SubscriptionHandler.RequestResult<List<PurchaseData>>) -> Unit {

    override fun invoke(result: SubscriptionHandler.RequestResult<List<PurchaseData>>) {
        when (result) {
            is SubscriptionHandler.RequestResult.Completed -> { callback.invoke(result.value) }
            is SubscriptionHandler.RequestResult.Failed -> { callback.invoke(null) }
        }
    }
}
