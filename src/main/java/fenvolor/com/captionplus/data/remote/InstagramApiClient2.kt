/*
 * Builds a Retrofit client bound to one Instagram host, the one passed as server, with its own
 * OkHttp client and ApiService proxy. The constructor builds the client with a one-minute connect
 * timeout, a request-rebuilding network interceptor and a ConnectivityAwareClient, then binds the
 * service, so every method is usable once construction returns. Each suspend method forwards its
 * arguments to the ApiService method of matching purpose. The token calls return typed token
 * bodies, getInstagramFeed passes a field list, page size and after-cursor, and
 * getInstagramUserInfo returns an untyped body.
 */
package fenvolor.com.captionplus.data.remote

import android.content.Context
import java.io.IOException
import java.util.concurrent.TimeUnit
import fenvolor.com.captionplus.model.InstaFeedPojo
import fenvolor.com.captionplus.model.InstaLongLivedTokenPojo
import fenvolor.com.captionplus.model.InstaTokenPojo
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * server is used verbatim as the base URL unless the override property is set. It must therefore
 * be a full URL ending in "/", as both companion constants are.
 */
class InstagramApiClient2(context: Context, server: String) {
    private lateinit var apiService: ApiService

    init {
        val retrofit: Retrofit = initScalarRetrofit(context,server)
        initServices(retrofit)
    }

    companion object{
        const val SERVER = "https://api.instagram.com/"
        const val SERVER_GRAPH = "https://graph.instagram.com/"
    }

    private fun initScalarRetrofit(context: Context,server:String): Retrofit {
        val loggingInterceptor = HttpLoggingInterceptor().level(HttpLoggingInterceptor.Level.BODY)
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
        // The override path depends on server. SERVER_GRAPH maps "X/" to "X/instagram-graph/",
        // while SERVER or any other value maps it to "X/instagram-api/".
        val retrofit: Retrofit =
            Retrofit.Builder().baseUrl(System.getProperty("captionplus.server")?.plus(if (server == SERVER_GRAPH) "instagram-graph/" else "instagram-api/") ?: server)
                .addConverterFactory(GsonConverterFactory.create())
                .client(builder.build()).build()
        return retrofit
    }

    private fun initServices(retrofit: Retrofit) {
        this.apiService =
            retrofit.create(
                ApiService::class.java
            )
    }

    suspend fun getInstagramUserInfo(userToken: String): retrofit2.Response<Any> =
        apiService.getInstaUserInfo(userToken)

    suspend fun getInstagramAccessToken(client_id:String,client_secret:String,grant_type:String,redirect_uri:String,code:String): retrofit2.Response<InstaTokenPojo> =
        apiService.getInstaAccessTokenWithCode(client_id,client_secret,grant_type,redirect_uri,code)

    suspend fun getInstagramLongLivedAccessToken(client_secret:String,token:String):retrofit2.Response<InstaLongLivedTokenPojo> =
        apiService.getInstagramLongLivedAccessToken(client_secret,token)

    /**
     * Non-2xx statuses arrive as a Response rather than an exception, so callers must check
     * isSuccessful before reading the feed body.
     */
    suspend fun getInstagramFeed(fields: String, token: String, limit: Int, afterPagingToken: String):retrofit2.Response<InstaFeedPojo> =
        apiService.getInstagramFeed(fields, token, limit, afterPagingToken)

    suspend fun getRefreshedInstagramLongLivedAccessToken(token:String):retrofit2.Response<InstaLongLivedTokenPojo> =
        apiService.getRefreshedInstagramLongLivedAccessToken(token)

}
