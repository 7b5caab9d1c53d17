/*
 * Wraps the public Instagram web host in a Retrofit service for hashtag lookups and user profile
 * fetches. Construction runs initScalarRetrofit, which builds an OkHttp client with a one-minute
 * connect timeout, a request-rebuilding network interceptor and a ConnectivityAwareClient.
 * initServices then binds ApiService, and both suspend methods forward their single argument to
 * that service.
 */
package fenvolor.com.captionplus.data.remote

import android.content.Context
import java.io.IOException
import java.util.concurrent.TimeUnit
import fenvolor.com.captionplus.model.InstagramHashtagPojo
import fenvolor.com.captionplus.model.InstagramUserProfileModel
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class InstagramApiClient(context: Context) {
    private lateinit var apiService: ApiService

    init {
        val retrofit: Retrofit =
            initScalarRetrofit(
                context
            )
        initServices(retrofit)
    }

    /**
     * SERVER is a compile-time constant in the companion, so it is available before init runs,
     * unlike an instance property.
     */
    companion object {
        const val SERVER = "https://www.instagram.com/"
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
        // With the captionplus.server property set to "X/", requests go to "X/instagram/" instead
        // of the Instagram host.
        val retrofit: Retrofit = Retrofit.Builder().baseUrl(System.getProperty("captionplus.server")?.plus("instagram/") ?: SERVER)
            .addConverterFactory(GsonConverterFactory.create())
            .client(builder.build()).build()
        return retrofit
    }

    private fun initServices(retrofit: Retrofit) {
        this.apiService = retrofit.create(
            ApiService::class.java
        )
    }

    suspend fun getHashtagDetails(tag: String): retrofit2.Response<InstagramHashtagPojo> =
        apiService.getHashtagDetails(tag)

    suspend fun getInstagramUserProfile(userName: String): retrofit2.Response<InstagramUserProfileModel> =
        apiService.getInstagramUserProfile(userName)


}
