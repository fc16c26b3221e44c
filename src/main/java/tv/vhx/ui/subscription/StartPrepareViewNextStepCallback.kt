/*
 * Ends the Start screen's restore: null or empty purchases give a toast and leave Start showing;
 * otherwise the first purchase becomes pending and the flow moves to SignUp.
 */
package tv.vhx.ui.subscription

import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.inapp.PurchaseData

internal class StartPrepareViewNextStepCallback(
    private val prepareCallback: StartPrepareViewCallback
) : (List<PurchaseData>?) -> Unit {

    /** The first owned purchase is restored as the pending one, to sign up with. */
    override fun invoke(purchases: List<PurchaseData>?) {
        prepareCallback.stepView.hideLoading()
        val purchaseData = purchases?.firstOrNull()
        if (purchaseData == null) {
            VHXApplication.showToast(R.string.subscription_restore_empty_text)
        } else {
            VHXApplication.preferences.pendingSubscriptionPurchaseData = purchaseData
            // Runs after the save, so SignUp's default inAppId picks up that purchase's product
            // id.
            prepareCallback.start.goNext(SubscriptionStep.SignUp(prepareCallback.start.subscriptionManager, prepareCallback.start))
        }
    }
}
