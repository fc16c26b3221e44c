/*
 * Models the flow as linked step objects that share one SubscriptionManager and each remember the
 * step they came from. No step stores the activity; each looks it up through the handler's weak
 * reference, so goNext, goBack and finish do nothing once it is gone. SignUp collects the user and
 * starts payment, and FinishSubscription keeps user and purchase pending until the account server
 * accepts them.
 */
package tv.vhx.ui.subscription

import android.content.Context
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.api.subscription.SubscriptionManager
import tv.vhx.inapp.PurchaseData
import tv.vhx.inapp.SubscriptionHandler
import tv.vhx.ui.subscription.stepviews.StartStepView
import tv.vhx.ui.subscription.stepviews.StepView
import tv.vhx.ui.subscription.stepviews.signup.SignUpStepView
import tv.vhx.ui.subscription.stepviews.signup.TvSignUpStepView
import tv.vhx.util.Branded
import tv.vhx.util.Device

/** One screen of the subscription flow; SubscriptionActivity shows it. */
sealed class SubscriptionStep(val subscriptionManager: SubscriptionManager, val previousStep: SubscriptionStep?) {

    /**
     * as? gives null both when the reference is cleared and when it holds some other activity.
     */
    protected val activity: SubscriptionActivity?
        get() = subscriptionManager.handler.targetActivityRef.get() as? SubscriptionActivity

    val context: Context?
        get() = activity

    var view: StepView? = null
        private set

    // Steps that only open show their name.
    protected open fun createView(context: Context): StepView = StepView(context).apply { addText(javaClass.simpleName) }

    /** The step's work, once its view exists. */
    protected open fun start() {}

    /**
     * A cached view returns without calling start, so showing the same step again keeps its view
     * and does not repeat its work; view is assigned before start, so start can already use it.
     */
    internal fun viewIn(context: Context): StepView = view ?: createView(context).also {
        view = it
        start()
    }

    fun goNext(step: SubscriptionStep) {
        activity?.show(step)
    }

    fun goBack(step: SubscriptionStep) {
        activity?.show(step)
    }

    fun finish() {
        activity?.finish()
    }

    class Start(subscriptionManager: SubscriptionManager, previousStep: SubscriptionStep?) : SubscriptionStep(subscriptionManager, previousStep) {

        /**
         * The callback is given the step and its view; StartPrepareViewNextStepCallback later
         * reads them back as start and stepView.
         */
        override fun createView(context: Context) = StartStepView(context).also { it.optionCallback = StartPrepareViewCallback(this, it) }

        /** Hands the owned subscription purchases to callback once, or null when the store failed. */
        fun onSubscriptionsAvailable(callback: (List<PurchaseData>?) -> Unit) {
            // Without an activity nothing is observed and callback never runs.
            activity?.let { SubscriptionHandler.observeSubscriptionPurchasesOnce(it, OnInAppPurchasesAvailableCallback(callback)) }
        }
    }

    class Plans(subscriptionManager: SubscriptionManager, previousStep: SubscriptionStep?) : SubscriptionStep(subscriptionManager, previousStep) {

        override fun createView(context: Context) = StepView(context)

        // One button a product that the store offers.
        override fun start() {
            // An activity is needed as lifecycle owner; without it the screen stays empty.
            val activity = activity ?: return
            // Products are requested before observing; only a Completed result adds buttons, and
            // each button opens SignUp with its product, so choosing tv.vhx.yearly gives inAppId
            // tv.vhx.yearly.
            subscriptionManager.handler.requestInApps(Branded.inAppIds)
            SubscriptionHandler.observeInAppsOnce(activity) { result ->
                if (result is SubscriptionHandler.RequestResult.Completed) {
                    result.value.forEach { product ->
                        view?.addButton(product.productId) { goNext(SignUp(subscriptionManager, this, product.productId)) }
                    }
                }
            }
        }
    }

    /**
     * inAppId defaults to the pending purchase's product id, read when the step is constructed, so
     * a restored purchase carries over; it is null when nothing is pending.
     */
    class SignUp(
        subscriptionManager: SubscriptionManager,
        previousStep: SubscriptionStep?,
        val inAppId: String? = VHXApplication.preferences.pendingSubscriptionPurchaseData?.productId
    ) : SubscriptionStep(subscriptionManager, previousStep) {

        val productId = Branded.productId
        val subscriptionId = Branded.subscriptionId
        var waitingAmazonResponse = false

        /**
         * Television UI mode gets TvSignUpStepView; the option callback receives the same flag and
         * context.
         */
        override fun createView(context: Context): SignUpStepView {
            val isTvDevice = Device.type == Device.Type.TV
            val stepView = if (isTvDevice) TvSignUpStepView(context) else SignUpStepView(context)
            stepView.optionCallback = SignUpOptionCallback(this, stepView, isTvDevice, context)
            return stepView
        }

        /**
         * Success closes the activity; any Failure, such as signing in with an email AccountServer
         * does not know, clears loading and toasts, leaving this step showing for another try.
         */
        fun onPurchaseFinished(result: SubscriptionManager.Result<SubscriptionManager.PurchaseResult>) {
            if (result is SubscriptionManager.Result.Success) {
                finish()
            } else {
                view?.hideLoading()
                VHXApplication.showToast(R.string.subscription_sign_up_error_text)
            }
        }

        fun authenticate(email: String) {
            subscriptionManager.authenticate(email, ::onPurchaseFinished)
        }

        fun startInAppPurchase(inAppId: String, productId: Long, onPurchaseData: (PurchaseData) -> Unit) {
            activity?.let {
                SubscriptionHandler.observeInAppPurchasesOnce(it, OnInAppPurchasesAvailableCallback(StartInAppPurchaseCallback(this, inAppId, onPurchaseData, productId)))
            }
        }

        /**
         * Passes subscriptionId as buy's first argument with no in-app id; when
         * StartInAppPurchaseCallback calls the lambda, the flow moves to FinishSubscription with
         * this step as previous and the Branded productId.
         */
        fun subscriptionPurchase(stepView: SignUpStepView, user: SubscriptionUser, subscriptionId: String) {
            val startCallback = StartInAppPurchaseCallback(this, subscriptionId, { purchaseData ->
                goNext(FinishSubscription(subscriptionManager, this, user, purchaseData, productId))
            }, productId)
            subscriptionManager.handler.buy(subscriptionId, null, InAppPaymentListener(startCallback))
        }
    }

    /**
     * Browse, SignIn and TvSignIn keep the default view, which shows only the class name.
     */
    class Browse(subscriptionManager: SubscriptionManager, previousStep: SubscriptionStep?) : SubscriptionStep(subscriptionManager, previousStep)

    class SignIn(subscriptionManager: SubscriptionManager, previousStep: SubscriptionStep?) : SubscriptionStep(subscriptionManager, previousStep)

    class TvSignIn(subscriptionManager: SubscriptionManager, previousStep: SubscriptionStep?) : SubscriptionStep(subscriptionManager, previousStep)

    class SignInPassword(subscriptionManager: SubscriptionManager, previousStep: SubscriptionStep?, val email: String) : SubscriptionStep(subscriptionManager, previousStep) {

        /**
         * The email is added below the class-name text of the default view.
         */
        override fun createView(context: Context) = super.createView(context).apply { addText(email) }
    }

    class FinishSubscription(
        subscriptionManager: SubscriptionManager,
        previousStep: SubscriptionStep?,
        val user: SubscriptionUser,
        val purchaseData: PurchaseData,
        val productId: Long = Branded.productId
    ) : SubscriptionStep(subscriptionManager, previousStep) {

        override fun createView(context: Context) = StepView(context).apply { showLoading() }

        // Kept as pending until the account server has it, so that a later sign-up resumes here.
        override fun start() {
            VHXApplication.preferences.pendingSubscriptionUser = user
            VHXApplication.preferences.pendingSubscriptionPurchaseData = purchaseData
            subscriptionManager.finishSubscription(user, purchaseData, productId) { result ->
                if (result is SubscriptionManager.Result.Success) {
                    // The purchase is acknowledged only after the account server has accepted its
                    // token.
                    subscriptionManager.handler.acknowledgePurchase(purchaseData)
                    VHXApplication.preferences.pendingSubscriptionUser = null
                    VHXApplication.preferences.pendingSubscriptionPurchaseData = null
                    finish()
                } else {
                    // Both values stay pending; with AccountServer this happens when the purchase
                    // token was already used.
                    view?.hideLoading()
                    VHXApplication.showToast(R.string.subscription_sign_up_error_text)
                }
            }
        }
    }
}
