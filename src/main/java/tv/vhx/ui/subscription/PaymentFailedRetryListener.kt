/*
 * Retries a failed payment by calling buy again with the same in-app id and the same
 * InAppPaymentListener. The retry's outcome then goes through the same success, cancel and failure
 * handling, and activity is passed as null.
 */
package tv.vhx.ui.subscription

import android.content.DialogInterface

internal class PaymentFailedRetryListener(
    private val dialogCallback: PaymentFailedDialogCallback
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialogCallback.paymentListener.startCallback.step.subscriptionManager.buy(activity = null, inAppId = dialogCallback.paymentListener.startCallback.inAppId, paymentListener = dialogCallback.paymentListener)
    }
}
