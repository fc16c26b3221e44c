/*
 * Builds the sign-up form of an email field, a password field and one button. Each click hands
 * optionCallback a CreateAccount holding a SubscriptionUser with the email trimmed and the
 * password exactly as typed, so spaces around a password are kept. Nothing is checked here, and
 * the callback is read at click time, so it may be set after construction.
 */
package tv.vhx.ui.subscription.stepviews.signup

import android.content.Context
import android.text.InputType
import android.widget.EditText
import tv.vhx.R
import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.ui.subscription.stepviews.StepView

open class SignUpStepView(context: Context) : StepView(context) {

    sealed class Option {
        class CreateAccount(val subscriptionUser: SubscriptionUser) : Option()
    }

    var optionCallback: ((Option) -> Unit)? = null

    val emailField = EditText(context).apply {
        setHint(R.string.subscription_sign_up_email_hint)
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
    }

    val passwordField = EditText(context).apply {
        setHint(R.string.subscription_sign_up_password_hint)
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
    }

    init {
        addView(emailField)
        addView(passwordField)
        addButton(context.getString(R.string.subscription_sign_up_button)) {
            optionCallback?.invoke(Option.CreateAccount(SubscriptionUser(emailField.text.toString().trim(), passwordField.text.toString())))
        }
    }
}
