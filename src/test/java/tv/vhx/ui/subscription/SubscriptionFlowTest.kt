/*
 * Drives the flow under Robolectric, finding buttons by label and idling the main looper after
 * clicks, because store answers are posted there. StoreHandler's owned purchases and acknowledged
 * tokens are companion state shared by every activity a test launches, so reset clears them with
 * the Branded flags; AccountServer is not reset here, and each test uses its own emails.
 */
package tv.vhx.ui.subscription

import android.content.DialogInterface
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import tv.vhx.VHXApplication
import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.inapp.PaymentListener
import tv.vhx.inapp.PurchaseData
import tv.vhx.inapp.StoreHandler
import tv.vhx.ui.subscription.SubscriptionStep.*
import tv.vhx.ui.subscription.stepviews.signup.SignUpStepView
import tv.vhx.util.Branded

@RunWith(RobolectricTestRunner::class)
class SubscriptionFlowTest {

    @Before
    fun reset() {
        StoreHandler.owned.clear()
        Branded.isAvod = false
        Branded.hasPassword = true
    }

    /**
     * setup runs create, start and resume, so StoreHandler has published owned purchases before
     * pays is set; buy reads pays only when its posted answer runs.
     */
    private fun launch(pays: Boolean = false) =
        Robolectric.buildActivity(SubscriptionActivity::class.java).setup().get().apply { (handler as StoreHandler).pays = pays }

    /**
     * Buttons extend TextView, so labels and plain texts appear together in child order, while the
     * progress bar is skipped.
     */
    private fun SubscriptionActivity.texts() = step!!.view!!.let { view -> (0 until view.childCount).mapNotNull { (view.getChildAt(it) as? TextView)?.text?.toString() } }

    private fun SubscriptionActivity.click(text: String) = apply {
        step!!.view!!.let { view -> (0 until view.childCount).map { view.getChildAt(it) }.first { it is Button && it.text == text }.performClick() }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun SubscriptionActivity.signUp(email: String, password: String = "secret") = apply {
        (step!!.view as SignUpStepView).run { emailField.setText(email); passwordField.setText(password) }
        click("Create account")
    }

    private fun open(option: String) = launch().click(option).step

    private fun subscribe(email: String) = launch(pays = true).click("SIGN UP").click("tv.vhx.monthly").signUp(email)

    private fun clickDialog(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun startScreenShowsItsFourOptions() {
        val options = launch().texts()
        println("Start screen: $options")
        assertEquals(listOf("SIGN UP", "BROWSE", "SIGN IN", "RESTORE"), options)
    }

    @Test
    fun storeBuysOnePurchaseAtATime() {
        val store = launch(pays = true).handler as StoreHandler
        val outcomes = mutableListOf<String>()
        val listener = object : PaymentListener {
            override fun paymentSuccessful(purchaseData: PurchaseData) { outcomes += purchaseData.productId }
            override fun paymentCanceled() { outcomes += "canceled" }
            override fun paymentFailed() { outcomes += "failed" }
        }
        // The first buy is still waiting for its posted answer when the second comes, which the
        // test expects canceled at once; after idling, the first is reported under its first
        // argument, the subscription id. A buy naming no item is expected canceled, and with pays
        // off the yearly buy fails.
        store.buy("tv.vhx.subscription", "tv.vhx.monthly", listener)
        store.buy(null, "tv.vhx.yearly", listener)
        shadowOf(Looper.getMainLooper()).idle()
        store.buy(null, null, listener)
        store.pays = false
        store.buy(null, "tv.vhx.yearly", listener)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("canceled", "tv.vhx.subscription", "canceled", "failed"), outcomes)
    }

    @Test
    fun startOptionsOpenTheirSteps() {
        assertTrue(open("BROWSE") is Browse)
        assertTrue(open("SIGN IN") is SignIn)
        assertTrue(open("SIGN UP") is Plans)
        // A chosen plan's id becomes SignUp's inAppId.
        assertEquals("tv.vhx.yearly", (launch().click("SIGN UP").click("tv.vhx.yearly").step as SignUp).inAppId)
        // With isAvod set, and below with installer com.amazon.venezia, SIGN UP skips Plans.
        Branded.isAvod = true
        assertTrue(open("SIGN UP") is SignUp)
        Branded.isAvod = false
        RuntimeEnvironment.getApplication().packageManager.setInstallerPackageName("tv.vhx", "com.amazon.venezia")
        assertTrue(open("SIGN UP") is SignUp)
        // A stored pending user and purchase make SIGN UP resume at FinishSubscription.
        VHXApplication.preferences.pendingSubscriptionUser = SubscriptionUser("pending@example.com", "secret")
        VHXApplication.preferences.pendingSubscriptionPurchaseData = PurchaseData("tv.vhx.monthly", "pending-token")
        assertTrue(open("SIGN UP") is FinishSubscription)
        // A television configuration turns SIGN IN into TvSignIn.
        RuntimeEnvironment.setQualifiers("+television")
        assertTrue(open("SIGN IN") is TvSignIn)
    }

    @Test
    fun restoreWithoutPurchaseSaysSo() {
        // With nothing owned, RESTORE leaves Start showing and toasts.
        assertTrue(open("RESTORE") is Start)
        assertEquals("There is no purchase to restore.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun paidSignUpFinishesAndItsPurchaseRestoresOnlyOnce() {
        val first = subscribe("first@example.com")
        // The first sign-up succeeds: one purchase owned, its token acknowledged, nothing left
        // pending.
        assertTrue(first.isFinishing)
        val purchase = StoreHandler.owned.single()
        assertTrue(purchase.purchaseToken in StoreHandler.acknowledgedTokens)
        assertEquals(null, VHXApplication.preferences.pendingSubscriptionPurchaseData)

        // The owned purchase is taken without buying again, and the account server refuses its token.
        val second = launch().click("RESTORE")
        assertEquals("tv.vhx.monthly", (second.step as SignUp).inAppId)
        second.signUp("second@example.com")
        // The refused token keeps the step and the activity open, and the second user stays
        // pending with the first purchase's token.
        assertTrue(second.step is FinishSubscription && !second.isFinishing)
        assertEquals("The subscription could not be completed.", ShadowToast.getTextOfLatestToast())
        assertEquals(purchase.purchaseToken, VHXApplication.preferences.pendingSubscriptionPurchaseData!!.purchaseToken)
        assertEquals("second@example.com", VHXApplication.preferences.pendingSubscriptionUser!!.email)
    }

    @Test
    fun failedPaymentOffersCancelAndRetry() {
        val activity = launch().click("SIGN UP").click("tv.vhx.monthly").signUp("retry@example.com")
        // pays is false, so the payment fails and a dialog opens; its negative button is expected
        // to lead back to Plans.
        clickDialog(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(activity.step is Plans)
        activity.click("tv.vhx.monthly").signUp("retry@example.com")
        (activity.handler as StoreHandler).pays = true
        // pays was turned on just before, so the retried buy succeeds and the flow finishes.
        clickDialog(DialogInterface.BUTTON_POSITIVE)
        assertTrue(activity.step is FinishSubscription && activity.isFinishing)
    }

    @Test
    fun subscribedEmailTurnsToSignIn() {
        subscribe("known@example.com")
        // A subscribed email turns the sign-up into SignInPassword with a toast.
        assertTrue(launch().click("SIGN UP").click("tv.vhx.monthly").signUp("known@example.com").step is SignInPassword)
        assertEquals("This email is already subscribed.", ShadowToast.getTextOfLatestToast())
        Branded.hasPassword = false
        // Without passwords the same email signs in directly and the activity finishes.
        assertTrue(launch().click("SIGN UP").click("tv.vhx.monthly").signUp("known@example.com").isFinishing)
        Branded.hasPassword = true
        RuntimeEnvironment.setQualifiers("+television")
        val tv = launch().click("SIGN UP").click("tv.vhx.monthly").signUp("known@example.com")
        // On television the step stays SignUp and the form gains the already-subscribed notice.
        assertTrue(tv.step is SignUp && "This email is already subscribed." in tv.texts())
    }

    @Test
    fun signUpWithoutPlansBuysTheSubscription() {
        RuntimeEnvironment.getApplication().packageManager.setInstallerPackageName("tv.vhx", "com.amazon.venezia")
        // SIGN UP goes straight to SignUp, and the owned purchase is the subscription id itself.
        assertTrue(launch(pays = true).click("SIGN UP").signUp("amazon@example.com").isFinishing)
        assertEquals(Branded.subscriptionId, StoreHandler.owned.single().productId)
    }

    @Test
    fun avodSignUpCreatesAFreeAccount() {
        Branded.isAvod = true
        // With isAvod set, sign-up finishes without any store purchase.
        assertTrue(launch().click("SIGN UP").signUp("free@example.com").isFinishing)
        assertTrue(StoreHandler.owned.isEmpty())
    }

    @Test
    fun invalidUserGoesNoFurther() {
        val activity = launch().click("SIGN UP").click("tv.vhx.monthly").signUp("not-an-email")
        assertEquals("Enter a valid email.", ShadowToast.getTextOfLatestToast())
        activity.signUp("empty@example.com", password = "")
        assertEquals("Enter a password.", ShadowToast.getTextOfLatestToast())
        // Each invalid input only toasts; no step change and no payment dialog follow.
        assertTrue(activity.step is SignUp && ShadowDialog.getLatestDialog() == null)
    }
}
