// Stand-in for the account server, which is not part of this app: accounts kept in memory by email.
package tv.vhx.api.subscription

import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.api.subscription.SubscriptionManager.PurchaseResult
import tv.vhx.api.subscription.SubscriptionManager.Result
import tv.vhx.inapp.PurchaseData

object AccountServer {

    private val accounts = mutableMapOf<String, SubscriptionUser>()
    private val usedPurchaseTokens = mutableSetOf<String>()

    fun status(email: String) =
        if (email in accounts) SubscriptionManager.SubscriptionStatusResult.SUBSCRIBED else SubscriptionManager.SubscriptionStatusResult.NONE

    fun createFreeAccount(user: SubscriptionUser): Result<PurchaseResult> {
        if (user.email in accounts) return Result.Failure()
        accounts[user.email] = user
        return Result.Success(PurchaseResult(user.email))
    }

    // A store purchase pays for one subscription only.
    fun subscribe(user: SubscriptionUser, purchaseData: PurchaseData, productId: Long): Result<PurchaseResult> {
        if (!usedPurchaseTokens.add(purchaseData.purchaseToken)) return Result.Failure()
        accounts[user.email] = user
        return Result.Success(PurchaseResult(user.email))
    }

    fun signIn(email: String): Result<PurchaseResult> =
        if (email in accounts) Result.Success(PurchaseResult(email)) else Result.Failure()
}
