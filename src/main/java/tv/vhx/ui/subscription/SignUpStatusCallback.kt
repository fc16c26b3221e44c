/*
 * Decides what sign-up does after the subscription status of the entered email is known. With
 * NONE, the account user is validated and handed to SignUpUserCallback, which starts payment. Any
 * other status stops loading and sends the user to sign in with that email. Both branches cast
 * option to CreateAccount, so this callback must only be built with that option type, or the cast
 * throws.
 */
package tv.vhx.ui.subscription

import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.subscription.SubscriptionManager
import tv.vhx.ui.subscription.stepviews.signup.SignUpStepView
import tv.vhx.ui.subscription.stepviews.signup.TvSignUpStepView
import tv.vhx.util.Branded

internal class SignUpStatusCallback(
    internal val optionCallback: SignUpOptionCallback,
    private val option: SignUpStepView.Option
) : (SubscriptionManager.SubscriptionStatusResult) -> Unit {

    override fun invoke(status: SubscriptionManager.SubscriptionStatusResult) {
        when (status) {
            SubscriptionManager.SubscriptionStatusResult.NONE -> {
                (option as SignUpStepView.Option.CreateAccount).subscriptionUser.isValid(SignUpUserCallback(this))
            }
            else -> {
                optionCallback.stepView.hideLoading()

                // The already-subscribed toast is shown only on non-TV devices.
                if (!optionCallback.isTvDevice) {
                    VHXApplication.showToast(optionCallback.context.getString(R.string.subscription_sign_up_dialog_email_already_subscribed_title_text))
                }

                val email = (option as SignUpStepView.Option.CreateAccount).subscriptionUser.email

                // Without a password the existing account is authenticated by email alone. With
                // one, a TV sign-up view switches to its email-recognized view in place, and other
                // views advance to a password step whose previous step is this sign-up step.
                if (!Branded.hasPassword) {
                    optionCallback.signUp.authenticate(email)
                } else {
                    if (optionCallback.stepView is TvSignUpStepView) {
                        optionCallback.stepView.setupEmailRecognizedView()
                    } else {
                        optionCallback.signUp.goNext(SubscriptionStep.SignInPassword(
                            subscriptionManager = optionCallback.signUp.subscriptionManager,
                            previousStep = optionCallback.signUp,
                            email = email
                        ))
                    }
                }
            }
        }
    }
}
