// Stand-in for the app store's billing, which is not part of this app: every purchase is answered
// unpaid unless a test sets pays. Owned purchases are kept in memory, as the store keeps them
// across starts of the app.
package tv.vhx.inapp

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import java.lang.ref.WeakReference
import java.util.UUID

class StoreHandler(targetActivityRef: WeakReference<FragmentActivity>) : SubscriptionHandler(targetActivityRef) {

    var pays = false

    override fun onResume() {
        requestPurchases()
    }

    override fun requestPurchases() {
        val purchases = RequestResult.Completed(owned.toList())
        subscriptionPurchasesLiveData.value = purchases
        inAppPurchasesLiveData.value = purchases
    }

    override fun requestInApps(inappIds: List<String>) {
        val products = RequestResult.Completed(inappIds.map { Subscription(it) })
        inAppsLiveData.value = products
        subscriptionsLiveData.value = products
    }

    override fun acknowledgePurchase(purchaseData: PurchaseData) {
        acknowledgedTokens += purchaseData.purchaseToken
    }

    // The store answers once its purchase screen closes, after buy has returned.
    override fun buy(targetActivity: Activity, itemId: String) {
        Handler(Looper.getMainLooper()).post {
            if (pays) {
                owned += PurchaseData(itemId, UUID.randomUUID().toString())
            }
            purchaseResultLiveData.value = RequestResult.Completed(pays)
        }
    }

    companion object {
        val owned = mutableListOf<PurchaseData>()
        val acknowledgedTokens = mutableSetOf<String>()
    }
}
