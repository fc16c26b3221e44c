/*
 * Handles the three outcomes of one in-app payment, reading all its state from the
 * StartInAppPurchaseCallback that created it. Success logs the completed purchase and passes the
 * data on. Cancel and failure both hide loading, and failure opens a retry-or-cancel dialog whose
 * buttons call back into this same listener.
 */
package tv.vhx.ui.subscription

import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.analytics.PlatformEventType
import tv.vhx.extension.showDialogIfNotFinishing
import tv.vhx.inapp.PaymentListener
import tv.vhx.inapp.PurchaseData

class InAppPaymentListener internal constructor(
    internal val startCallback: StartInAppPurchaseCallback
) : PaymentListener {

    override fun paymentSuccessful(purchaseData: PurchaseData) {
        AnalyticsClient.sendEvent(PlatformEventType.PURCHASE_COMPLETED, productId = startCallback.productId)
        startCallback.onPurchaseData.invoke(purchaseData)
    }

    override fun paymentCanceled() {
        startCallback.step.view?.hideLoading()

        // With no previous step there is nowhere to return to, so the step closes; otherwise it
        // goes back to that step.
        if (startCallback.step.previousStep == null) {
            startCallback.step.finish()
        } else {
            startCallback.step.goBack(startCallback.step.previousStep)
        }
    }

    override fun paymentFailed() {
        startCallback.step.view?.hideLoading()

        startCallback.step.context?.let { context ->
            context.showDialogIfNotFinishing(PaymentFailedDialogCallback(this))
        }
    }
}
