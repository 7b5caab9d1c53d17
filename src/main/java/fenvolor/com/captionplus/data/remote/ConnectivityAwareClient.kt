/*
 * Stops each OkHttp call before it reaches the network by throwing NetworkException when
 * NetworkConnectivityHelper reports no available network; otherwise it passes the request on as
 * is.
 */
package fenvolor.com.captionplus.data.remote

import android.content.Context

import fenvolor.com.captionplus.helper.NetworkConnectivityHelper

import okhttp3.Interceptor
import okhttp3.Response

class ConnectivityAwareClient(private val context: Context) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        if (!NetworkConnectivityHelper.isNetworkAvailable(context)) {
            throw NetworkException()
        }

        return chain.proceed(chain.request())
    }
}
