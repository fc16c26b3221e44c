package tv.vhx.ui.subscription.stepviews.signup

import android.content.Context
import tv.vhx.R

class TvSignUpStepView(context: Context) : SignUpStepView(context) {

    /** Tells the viewer that the email already has a subscription. */
    fun setupEmailRecognizedView() {
        addText(context.getString(R.string.subscription_sign_up_dialog_email_already_subscribed_title_text))
    }
}
