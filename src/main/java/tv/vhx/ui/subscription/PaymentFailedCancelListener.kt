/*
 * Handles the cancel button of the payment-failed dialog exactly like a canceled payment on the
 * owning listener.
 */
package tv.vhx.ui.subscription

import android.content.DialogInterface

internal class PaymentFailedCancelListener(
    private val dialogCallback: PaymentFailedDialogCallback
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialogCallback.paymentListener.paymentCanceled()
    }
}
