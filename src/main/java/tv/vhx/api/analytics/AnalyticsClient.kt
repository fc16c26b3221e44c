package tv.vhx.api.analytics

import android.util.Log

/** Writes each event to the log; the analytics server is not part of this app. */
object AnalyticsClient {
    fun sendEvent(type: PlatformEventType, screen: Screen? = null, productId: Long? = null) {
        Log.i("AnalyticsClient", "$type screen=$screen productId=$productId")
    }
}
