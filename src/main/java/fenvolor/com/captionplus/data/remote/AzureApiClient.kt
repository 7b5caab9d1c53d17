/*
 * Lazily builds a single Retrofit proxy of `ApiService` aimed at a content-moderation host and
 * exposes one call, `checkProfanity`. `getInstance` must be called first, because `checkProfanity`
 * dereferences `mApiService` with `!!` and throws a NullPointerException while it is null. The
 * only state is that field on this singleton object, so later `getInstance` calls reuse the proxy
 * and ignore their `Context`.
 */
package fenvolor.com.captionplus.data.remote

import android.content.Context

import java.util.concurrent.TimeUnit

import fenvolor.com.captionplus.model.ProfanityCheckResponse

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object AzureApiClient {

    /**
     * Stays null until `getInstance` succeeds, and also stays null if `retrofit.create` throws
     * inside `initServices`.
     */
    private var mApiService: ApiService? = null

    fun getInstance(context: Context): AzureApiClient {
        if (mApiService == null) {
            val retrofit = initRetrofit(context)
            initServices(retrofit)
        }
        return this
    }

    /**
     * Init retrofit
     */
    private fun initRetrofit(context: Context): Retrofit {
        // At BODY level, the headers and bodies of every request and response are logged,
        // including the text being checked.
        val httpLoggingInterceptor = HttpLoggingInterceptor()
            .apply { level = HttpLoggingInterceptor.Level.BODY }
        val okHttpClientBuilder = OkHttpClient.Builder()
            .connectTimeout(1, TimeUnit.MINUTES)
            .readTimeout(1, TimeUnit.MINUTES)
            .writeTimeout(1, TimeUnit.MINUTES)
            .retryOnConnectionFailure(true)

        // Rebuilds each request with its original method and body
        okHttpClientBuilder.networkInterceptors().add(Interceptor { chain ->
            val original: Request = chain.request()
            val request: Request = original.newBuilder()
                .method(original.method, original.body)
                .build()
            chain.proceed(request)
        })
        // Added as an application interceptor, so it runs before the network interceptor
        // registered above.
        val interceptor = ConnectivityAwareClient(context)
        okHttpClientBuilder.addInterceptor(interceptor)
        // If the `captionplus.server` property is set, `azure/` is appended to it: a value "X/"
        // becomes "X/azure/". Without a trailing slash, "X" becomes "Xazure/", because the suffix
        // is joined directly onto the last segment.
        return Retrofit.Builder()
            .baseUrl(System.getProperty("captionplus.server")?.plus("azure/") ?: "https://centralindia.api.cognitive.microsoft.com/")
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClientBuilder.build())
            .build()
    }

    /**
     * Any exception from `create` is printed and swallowed, which leaves `mApiService` null.
     */
    private fun initServices(retrofit: Retrofit) {
        try {
            mApiService = retrofit.create(ApiService::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    suspend fun checkProfanity(
        text: String
    ): retrofit2.Response<ProfanityCheckResponse> {
        // Sends fixed flags (autocorrect and PII off, classification on, language "eng",
        // plain-text content type) with the caller's text as the body.
        return mApiService!!.checkProfanity(
            false,
            false,
            true,
            "eng",
            "text/plain",
            "YOUR_CONTENT_MODERATOR_SUBSCRIPTION_KEY",
            text
        )
    }


}
