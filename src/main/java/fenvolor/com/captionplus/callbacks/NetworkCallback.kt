/*
 * Two signals for a change in network availability.
 */
package fenvolor.com.captionplus.callbacks

interface NetworkCallback {
    fun onNetworkAvailable()
    fun onNetworkUnavailable()
}
