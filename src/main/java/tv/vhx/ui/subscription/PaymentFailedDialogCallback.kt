/*
 * Fills the payment-failed dialog builder with an error message, a Retry button that starts the
 * purchase again and a Cancel button that runs the listener's cancel path. Both button listeners
 * get this object so they can reach the payment listener.
 */
package tv.vhx.ui.subscription

import androidx.appcompat.app.AlertDialog
import tv.vhx.R

internal class PaymentFailedDialogCallback(
    internal val paymentListener: InAppPaymentListener
) : (AlertDialog.Builder) -> Unit {
    override fun invoke(builder: AlertDialog.Builder) {
        builder
            .setMessage(R.string.subscription_confirmation_purchase_message_error)
            .setPositiveButton(R.string.general_retry_button, PaymentFailedRetryListener(this))
            .setCancelable(true)
            .setNegativeButton(R.string.general_cancel_button, PaymentFailedCancelListener(this))
    }
}
