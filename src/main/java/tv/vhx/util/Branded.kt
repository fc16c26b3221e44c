package tv.vhx.util

/** The brand's settings; tests change the flags. */
object Branded {
    var isAvod = false
    var hasPassword = true
    const val productId = 1L
    val inAppIds = listOf("tv.vhx.monthly", "tv.vhx.yearly")
    const val subscriptionId = "tv.vhx.subscription"
}
