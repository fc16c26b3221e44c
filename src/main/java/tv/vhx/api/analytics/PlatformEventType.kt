/*
 * Event kinds that AnalyticsClient.sendEvent writes to the log.
 */
package tv.vhx.api.analytics

enum class PlatformEventType { SIGN_UP, SIGN_IN, BROWSE, SIGN_UP_STARTED, PURCHASE_STARTED, PURCHASE_COMPLETED }
