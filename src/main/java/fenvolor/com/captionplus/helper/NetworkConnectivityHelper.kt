/*
 * Tracks network connectivity in two ways. checkConnectivity registers a default-network callback
 * that forwards availability changes to the app's NetworkCallback and ties its removal to the
 * given activity's destruction. isNetworkAvailable is a one-off query that reports true only when
 * the active network uses WiFi, cellular or VPN, using the capabilities API from API 23 and the
 * older NetworkInfo type otherwise.
 */
package fenvolor.com.captionplus.helper

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build
import android.os.Bundle
import fenvolor.com.captionplus.callbacks.NetworkCallback

object NetworkConnectivityHelper {
    /**
     * Below Android N nothing is registered, so the callback is never invoked on those versions.
     */
    fun checkConnectivity(context: Activity, callback: NetworkCallback) {
        val cm: ConnectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
            val networkCallback = object :
                ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                    callback.onNetworkAvailable()
                }

                override fun onLost(network: Network) {
                    super.onLost(network)
                    callback.onNetworkUnavailable()

                }
            }
            // Registration gives no result of its own. Calls to onAvailable and onLost depend on
            // how the default network changes after this point.
            cm.registerDefaultNetworkCallback(networkCallback)
            // The callback is released when this activity is destroyed.
            context.application.registerActivityLifecycleCallbacks(object :
                Application.ActivityLifecycleCallbacks {
                override fun onActivityDestroyed(activity: Activity) {
                    // The lifecycle listener is application-wide, so the identity check ignores
                    // every other activity being destroyed.
                    if (activity === context) {
                        cm.unregisterNetworkCallback(networkCallback)
                        // The listener also removes itself, so neither it nor the network callback
                        // outlives this activity.
                        context.application.unregisterActivityLifecycleCallbacks(this)
                    }
                }

                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
                override fun onActivityStarted(activity: Activity) {}
                override fun onActivityResumed(activity: Activity) {}
                override fun onActivityPaused(activity: Activity) {}
                override fun onActivityStopped(activity: Activity) {}
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            })
        }
    }


    /**
     * The result reflects transport type only, not whether the network reaches the internet. Any
     * other transport, such as ethernet, gives false, for example.
     */
    fun isNetworkAvailable(context: Context): Boolean {

        if (Build.VERSION.SDK_INT >= 23) {
            val cm: ConnectivityManager? = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            try {
                // Having no active network or no ConnectivityManager returns false right away.
                val nw: Network = cm?.activeNetwork ?: return false
                val actNw: NetworkCapabilities? = cm.getNetworkCapabilities(nw)

                // Capabilities can be null for a network that has just gone away. Each null-safe
                // check then fails, so the result falls through to false.
                return when {
                    actNw?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true -> true// WiFi
                    actNw?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true -> true// Mobile Data
                    actNw?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true -> true// VPN
                    else -> false
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
        } else {
            val cm: ConnectivityManager? = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                try {
                    // A null NetworkInfo means no active network. A non-null one is judged by its
                    // type alone, without checking its connected state.
                    val nwInfo: NetworkInfo = cm?.activeNetworkInfo ?: return false
                    return when(nwInfo.type) {
                        ConnectivityManager.TYPE_WIFI -> true
                        ConnectivityManager.TYPE_MOBILE -> true
                        ConnectivityManager.TYPE_VPN -> true
                        else -> false
                    }
                } catch (e:Exception) {
                    e.printStackTrace()
                    return false
                }
        }
    }

}
