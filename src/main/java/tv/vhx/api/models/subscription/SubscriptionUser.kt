package tv.vhx.api.models.subscription

import android.util.Patterns
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.util.Branded

class SubscriptionUser(val email: String, val password: String) {

    /** Calls back with this user when it can sign up; else a toast says what is wrong. */
    fun isValid(callback: (SubscriptionUser) -> Unit) {
        val error = when {
            !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> R.string.subscription_sign_up_invalid_email_text
            Branded.hasPassword && password.isEmpty() -> R.string.subscription_sign_up_empty_password_text
            else -> return callback(this)
        }
        VHXApplication.showToast(error)
    }
}
