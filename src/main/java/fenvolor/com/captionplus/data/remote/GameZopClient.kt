/*
 * Builds a Retrofit client for the GameZop publisher host and exposes one suspend call that
 * fetches game data. The constructor does all of the setup. initRetrofit assembles an OkHttp
 * client with a one-minute connect timeout, a network interceptor and a ConnectivityAwareClient
 * application interceptor. initServices then creates the ApiService proxy that getGames delegates
 * to.
 */
package fenvolor.com.captionplus.data.remote

import android.content.Context
import java.io.IOException
import java.util.concurrent.TimeUnit
import fenvolor.com.captionplus.model.GameData
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class GameZopClient(context: Context) {
    /**
     * SERVER is declared above init, so it is assigned before initRetrofit reads it, because
     * property initializers and init blocks run in declaration order.
     */
    private  val SERVER = "https://pub.gamezop.com/"
    private lateinit var crumblyyService: ApiService
    init {
        val retrofit: Retrofit =
            initRetrofit(
                context
            )
        initServices(retrofit)
    }

    private fun initRetrofit(context: Context): Retrofit {
        val loggingInterceptor =
            HttpLoggingInterceptor().level(HttpLoggingInterceptor.Level.BODY)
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
        // If the captionplus.server system property is set, it replaces the public host, so "X/"
        // yields "X/gamezop/". The property should end with a slash so that the suffix becomes its
        // own path segment.
        val retrofit: Retrofit = Retrofit.Builder().baseUrl(System.getProperty("captionplus.server")?.plus("gamezop/") ?: SERVER)
            .addConverterFactory(GsonConverterFactory.create())
            .client(builder.build()).build()
        return retrofit
    }

    private fun initServices(retrofit: Retrofit) {
        crumblyyService = retrofit.create(
            ApiService::class.java
        )
    }

    /**
     * A non-2xx reply comes back as a Response rather than an exception, and transport failures
     * are thrown to the caller.
     */
    suspend fun getGames(): retrofit2.Response<GameData> = crumblyyService.getGameZop()
}
