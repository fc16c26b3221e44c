package tv.vhx.extension

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog

/** Shows the dialog that block fills, unless this is an activity that is finishing. */
fun Context.showDialogIfNotFinishing(block: (AlertDialog.Builder) -> Unit) {
    if ((this as? Activity)?.isFinishing != true) {
        AlertDialog.Builder(this).also(block).show()
    }
}
