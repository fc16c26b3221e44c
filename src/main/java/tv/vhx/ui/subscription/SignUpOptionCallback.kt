/*
 * Handles the sign-up view's chosen option: it shows loading, then asks for the email's status and
 * hands the answer to a SignUpStatusCallback built from this object, which carries the step, its
 * view, the TV flag and the context.
 */
package tv.vhx.ui.subscription

import android.content.Context
import tv.vhx.ui.subscription.stepviews.signup.SignUpStepView

internal class SignUpOptionCallback(
    internal val signUp: SubscriptionStep.SignUp,
    internal val stepView: SignUpStepView,
    internal val isTvDevice: Boolean,
    internal val context: Context
) : (SignUpStepView.Option) -> Unit {

    // The account server's status of the email decides between sign-up and sign-in.
    override fun invoke(option: SignUpStepView.Option) {
        stepView.showLoading()
        when (option) {
            is SignUpStepView.Option.CreateAccount -> signUp.subscriptionManager.status(option.subscriptionUser.email, SignUpStatusCallback(this, option))
        }
    }
}
