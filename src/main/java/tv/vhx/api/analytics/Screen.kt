/*
 * Screens an analytics event can name; StartStepView holds START.
 */
package tv.vhx.api.analytics

enum class Screen { START, COLLECTION_DETAIL }
