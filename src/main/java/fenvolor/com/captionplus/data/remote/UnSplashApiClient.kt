/*
 * Provides one suspend call that requests image data from Unsplash for a page and query, using a
 * caller-supplied client id. The constructor builds an OkHttp client with a one-minute connect
 * timeout, a network interceptor that re-issues each request with its own method and body, and a
 * ConnectivityAwareClient. It then binds ApiService to that client, and getUnSplashImages only
 * forwards its three strings.
 */
package fenvolor.com.captionplus.data.remote

import android.content.Context
import java.io.IOException
import java.util.concurrent.TimeUnit
import fenvolor.com.captionplus.model.UnSplashPojo
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class UnSplashApiClient(context: Context) {
    private lateinit var apiService: ApiService

    init {
        val retrofit: Retrofit =
            initScalarRetrofit(
                context
            )
        initServices(retrofit)
    }

    companion object {
        const val SERVER = "https://api.unsplash.com/"
    }

    private fun initScalarRetrofit(context: Context): Retrofit {
        val builder: OkHttpClient.Builder =
            OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
        builder.networkInterceptors()
            .add(object : Interceptor {
                @Throws(
                    IOException::class
                )
                override fun intercept(chain: Interceptor.Chain): Response {
                    val request: Request = chain.request()
                    return chain.proceed(
                        request.newBuilder().method(request.method, request.body).build()
                    )
                }
            })
        builder.addInterceptor(ConnectivityAwareClient(context))
        // Setting captionplus.server to "X/" sends every request to "X/unsplash/" instead of
        // api.unsplash.com.
        val retrofit: Retrofit = Retrofit.Builder().baseUrl(System.getProperty("captionplus.server")?.plus("unsplash/") ?: SERVER)
            .addConverterFactory(GsonConverterFactory.create())
            .client(builder.build()).build()
        return retrofit
    }

    private fun initServices(retrofit: Retrofit) {
        this.apiService = retrofit.create(
            ApiService::class.java
        )
    }

    /**
     * page is a String, so any numbering or checking is left to the caller, and all three values
     * reach ApiService unchanged.
     */
    suspend fun getUnSplashImages(page:String,query:String,clientId:String): retrofit2.Response<UnSplashPojo> =
        apiService.getUnSplashData(page,query,clientId)
}
