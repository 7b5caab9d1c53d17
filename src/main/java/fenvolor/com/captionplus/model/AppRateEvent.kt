/*
 * Holds a single flag telling whether the app has been rated.
 */
package fenvolor.com.captionplus.model

data class AppRateEvent(val isRated: Boolean)
