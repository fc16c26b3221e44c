/*
 * Runs one in-app purchase at a time for an activity held weakly, and shares store results through
 * companion LiveData that callers observe once. buy stores the requested ids and listener, clears
 * the old purchase result, watches the next one and hands the item id to the subclass's buy. When
 * a result arrives, PurchaseRefresh runs on the main looper: it clears cached purchases, watches
 * the next purchase list, reports to the listener and releases it, then asks for purchases again.
 * All handler instances share the same LiveData.
 */
package tv.vhx.inapp

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import java.lang.ref.WeakReference
import tv.vhx.util.download.observeOnce

/**
 * Subclasses supply the store calls; the shared state here is the pending ids and listener, set by
 * buy and cleared by PurchaseRefresh.
 */
abstract class SubscriptionHandler(val targetActivityRef: WeakReference<FragmentActivity>) {

    //region Companion

    sealed class RequestResult<T> {
        class Completed<T>(val value: T) : RequestResult<T>()
        /**
         * Carries no value, so listeners learn only that the request failed.
         */
        class Failed<T> : RequestResult<T>()
    }

    // Reloads the purchases and tells the pending payment listener whether the requested item was bought.
    private class PurchaseRefresh(private val handler: SubscriptionHandler) : Runnable {

        override fun run() {

            // With no live activity, no observer is added and the listener is left set; the
            // purchase reload below still runs.
            handler.lifecycleOwner?.let { lifecycleOwner ->

                handler.clearPurchases()

                // Purchases were cleared just above, so the observer added here waits for the
                // reload instead of reading an earlier list.
                fun purchaseCallback(sku: String): (RequestResult<List<PurchaseData>>) -> Unit {
                    return { result ->
                        when (result) {
                            is RequestResult.Completed -> {
                                // Success needs a purchase with exactly the requested product id;
                                // asking for "a" when the list holds only "b" reports
                                // paymentFailed.
                                val purchaseData = result.value.firstOrNull { it.productId == sku }
                                val paymentListener = handler.currentPaymentListener
                                if (purchaseData != null && paymentListener != null) {
                                    paymentListener.paymentSuccessful(purchaseData)
                                } else {
                                    paymentListener?.paymentFailed()
                                }
                            }
                            is RequestResult.Failed -> handler.currentPaymentListener?.paymentFailed()
                        }

                        // Releasing the listener after any outcome is what lets buy accept the
                        // next purchase.
                        handler.currentPaymentListener = null
                    }
                }

                val subscriptionId = handler.currentSubscriptionId
                val inAppId = handler.currentInAppId

                // The subscription id wins when both are set, the same choice buy makes when
                // picking the id to launch.
                when {
                    subscriptionId != null -> observeSubscriptionPurchasesOnce(lifecycleOwner, purchaseCallback(subscriptionId))
                    inAppId != null -> observeInAppPurchasesOnce(lifecycleOwner, purchaseCallback(inAppId))
                }
            }

            // Runs after the observer is registered, so the reloaded list can reach it.
            handler.requestPurchases()
        }
    }

    companion object {

        //region Subscription handler

        fun observeInAppsOnce(lifecycleOwner: LifecycleOwner, block: (RequestResult<List<Subscription>>) -> Unit) {
            inAppsLiveData.observeOnce(lifecycleOwner, block)
        }

        fun observeSubscriptionsOnce(lifecycleOwner: LifecycleOwner, block: (RequestResult<List<Subscription>>) -> Unit) {
            subscriptionsLiveData.observeOnce(lifecycleOwner, block)
        }

        fun observeSubscriptionPurchasesOnce(lifecycleOwner: LifecycleOwner, block: (RequestResult<List<PurchaseData>>) -> Unit) {
            subscriptionPurchasesLiveData.observeOnce(lifecycleOwner, block)
        }

        fun observeInAppPurchasesOnce(lifecycleOwner: LifecycleOwner, block: (RequestResult<List<PurchaseData>>) -> Unit) {
            inAppPurchasesLiveData.observeOnce(lifecycleOwner, block)
        }

        fun observeNextPurchaseResult(lifecycleOwner: LifecycleOwner, block: (RequestResult<Boolean>) -> Unit) {
            purchaseResultLiveData.observeOnce(lifecycleOwner, block)
        }

        /**
         * Companion fields, so every SubscriptionHandler and every observer reads and writes the
         * same values.
         */
        internal val inAppsLiveData = MutableLiveData<RequestResult<List<Subscription>>>()
        internal val subscriptionsLiveData = MutableLiveData<RequestResult<List<Subscription>>>()
        internal val subscriptionPurchasesLiveData = MutableLiveData<RequestResult<List<PurchaseData>>>()
        internal val inAppPurchasesLiveData = MutableLiveData<RequestResult<List<PurchaseData>>>()
        internal val purchaseResultLiveData = MutableLiveData<RequestResult<Boolean>>()

        //endregion
    }

    //endregion

    val lifecycleOwner: LifecycleOwner?
        get() = targetActivityRef.get()
    private var currentInAppId: String? = null
    private var currentSubscriptionId: String? = null
    private var currentPaymentListener: PaymentListener? = null

    /**
     * Posts the refresh to the main thread, where LiveData values may be set and observers added.
     */
    private val onPurchaseResult: (RequestResult<Boolean>) -> Unit = {
        Handler(Looper.getMainLooper()).post(PurchaseRefresh(this))
    }

    fun buy(subscriptionId: String?, inAppId: String?, paymentListener: PaymentListener) {
        // A second buy while one is pending, or a call with neither id, is canceled at once and
        // leaves the pending state untouched.
        if (currentPaymentListener != null || (subscriptionId == null && inAppId == null)) {
            paymentListener.paymentCanceled()
            return
        }

        val activity = targetActivityRef.get()
        if (activity != null) {
            currentInAppId = inAppId
            currentSubscriptionId = subscriptionId
            currentPaymentListener = paymentListener

            // Only the next purchase result is handled, and it triggers a purchase refresh
            // whatever its value. The previous result is cleared first, so it is not taken as
            // the result of this purchase.
            purchaseResultLiveData.value = null
            observeNextPurchaseResult(activity, onPurchaseResult)

            // Same precedence as the refresh: a subscription id is bought in preference to an
            // in-app id.
            val id = subscriptionId ?: inAppId
            if (id != null) {
                buy(activity, id)
            }
        }
    }

    abstract fun onResume()

    open fun onDestroy() {

    }

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

    }

    abstract fun requestInApps(inappIds: List<String>)

    /**
     * Does nothing by default; PurchaseRefresh calls it after setting up its observer.
     */
    open protected fun requestPurchases() {

    }

    /**
     * Sets both purchase lists to null, so the next observer waits for a fresh query.
     */
    open fun clearPurchases() {
        subscriptionPurchasesLiveData.value = null
        inAppPurchasesLiveData.value = null
    }

    abstract fun acknowledgePurchase(purchaseData: PurchaseData)

    /**
     * Starts the store purchase flow for the item; the outcome comes back through
     * purchaseResultLiveData.
     */
    protected abstract fun buy(targetActivity: Activity, itemId: String)
}
