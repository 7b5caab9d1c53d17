/*
 * Wraps a Retrofit service in a single process-wide object that the rest of the app calls through
 * suspend functions, one per server endpoint. getInstance must run first: it builds an OkHttp
 * client with one-minute timeouts, a pass-through network interceptor and a connectivity check,
 * then creates the ApiService once and caches it in mApiService. After that, each call method
 * forwards its arguments to the matching ApiService method and returns Retrofit's Response as is,
 * so callers inspect the status and body themselves. All of them except register also pass a
 * "captionv2#" value built from the user_token preference at the moment of the call.
 */
package fenvolor.com.captionplus.data.remote

import android.content.Context

import com.google.gson.JsonObject

import java.util.concurrent.TimeUnit

import fenvolor.com.captionplus.model.BannerPojo
import fenvolor.com.captionplus.model.CaptionCategoryPojo
import fenvolor.com.captionplus.model.CaptionPojo
import fenvolor.com.captionplus.model.CaptionSubcategoryPojo
import fenvolor.com.captionplus.model.CheckPlanExpiry
import fenvolor.com.captionplus.model.CompleteContest
import fenvolor.com.captionplus.model.ContestPojo
import fenvolor.com.captionplus.model.CreateCaptionPojo
import fenvolor.com.captionplus.model.CreateTransaction
import fenvolor.com.captionplus.model.CreateUserPurchase
import fenvolor.com.captionplus.model.FileUpload
import fenvolor.com.captionplus.model.HashTagPojo
import fenvolor.com.captionplus.model.HashtagCategoryPojo
import fenvolor.com.captionplus.model.LanguagePojo
import fenvolor.com.captionplus.model.LeaderboardPojo
import fenvolor.com.captionplus.model.NewStoryPojo
import fenvolor.com.captionplus.model.ReadFollowers
import fenvolor.com.captionplus.model.ReadGenre
import fenvolor.com.captionplus.model.ReadPlan
import fenvolor.com.captionplus.model.ReadTransaction
import fenvolor.com.captionplus.model.ReadUserPojo
import fenvolor.com.captionplus.model.ReadUserRank
import fenvolor.com.captionplus.model.ReportPojo
import fenvolor.com.captionplus.model.ReportType
import fenvolor.com.captionplus.model.SuccessPojo
import fenvolor.com.captionplus.model.UpdateCaptionPojo
import fenvolor.com.captionplus.model.UserPojo
import fenvolor.com.captionplus.utils.Prefs

import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * As a Kotlin object there is one instance per process, so the reference returned by getInstance
 * and direct calls on the object reach the same cached service.
 */
object CaptionPlusClient {

    /**
     * Stays null until initServices succeeds; every call method dereferences it with !!, so
     * calling any of them before a successful getInstance throws NullPointerException.
     */
    private var mApiService: ApiService? = null

    /**
     * Builds the client only on the first call, or again on a later call if the earlier creation
     * failed and left mApiService null. The context given on the call that does the build is the
     * one the connectivity interceptor keeps for all later requests; contexts passed on later
     * calls are not used.
     */
    fun getInstance(context: Context): CaptionPlusClient {
        //  Check if we have to init the retrofit
        if (mApiService == null) {
            //  Init retrofit and services
            initServices(initRetrofit(context))
        }
        return this
    }

    private fun initRetrofit(context: Context): Retrofit {

        HttpLoggingInterceptor().level(HttpLoggingInterceptor.Level.BODY)
        // Connect, read and write each get a one-minute limit, and OkHttp may retry a request
        // after a connection failure before the call finally fails.
        val clientBuilder = OkHttpClient.Builder().connectTimeout(1, TimeUnit.MINUTES)
            .readTimeout(1, TimeUnit.MINUTES).writeTimeout(1, TimeUnit.MINUTES)
            .retryOnConnectionFailure(true)

        // Runs as a network interceptor, after a connection has been chosen: it rebuilds each
        // request with its own method and body and sends it on, so the server receives the same
        // method, headers and body the caller built.
        clientBuilder.networkInterceptors().add(Interceptor { chain ->
            val original = chain.request()
            val request =
                original.newBuilder().method(original.method, original.body).build()
            chain.proceed(request)
        })

        // Added as an application interceptor, this check runs once per call before OkHttp opens
        // or retries any connection. With no network, a call fails at once with NetworkException
        // rather than waiting out the one-minute timeouts.
        clientBuilder.addInterceptor(
            ConnectivityAwareClient(
                context
            )
        )

        // The server address comes from the captionplus.server system property when it is set,
        // otherwise from the built-in default. Retrofit rejects a base URL whose path does not end
        // in a slash, so an override must keep the trailing slash. Gson handles conversion between
        // JSON and the JsonObject and model types.
        return Retrofit.Builder()
            .baseUrl(System.getProperty("captionplus.server") ?: "https://apiv3.service.example/")
            .addConverterFactory(GsonConverterFactory.create())
            .client(clientBuilder.build())
            .build()
    }

    private fun initServices(retrofit: Retrofit) {
        // If retrofit.create throws, the stack trace is printed and mApiService stays null. The
        // next getInstance call then builds the client and Retrofit again from scratch.
        try {
            mApiService = retrofit.create(ApiService::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * The first argument is rebuilt on each call from the current user_token preference, so a
     * token saved after login is used by the next request without rebuilding the client. With a
     * stored token t, the value sent is "captionv2#t". The wrapper name is plural but the
     * ApiService method is readCaptionCategory.
     */
    suspend fun readCaptionCategories(jsonObject: JsonObject): Response<CaptionCategoryPojo> {
        return mApiService!!.readCaptionCategory(
            "captionv2#${Prefs.getString("user_token")}", jsonObject
        )
    }

    suspend fun readCaptionSubcategories(jsonObject: JsonObject): Response<CaptionSubcategoryPojo> {
        return mApiService!!.readCaptionSubcategory(
            "captionv2#${Prefs.getString("user_token")}", jsonObject
        )
    }

    suspend fun readCaption(jsonObject: JsonObject): Response<CaptionPojo> {
        return mApiService!!.readCaption(
            "captionv2#${Prefs.getString("user_token")}", jsonObject
        )
    }

    /**
     * Same argument shape as readCaption, but it goes to the separate _AdFree service method; the
     * caller decides which of the two to use.
     */
    suspend fun readCaption_AdFree(jsonObject: JsonObject): Response<CaptionPojo> {
        return mApiService!!.readCaption_AdFree(
            "captionv2#${Prefs.getString("user_token")}", jsonObject
        )
    }

    suspend fun readFollowerCaption(jsonObject: JsonObject): Response<CaptionPojo> {
        return mApiService!!.readFollowerCaption(
            "captionv2#${Prefs.getString("user_token")}", jsonObject
        )
    }

    /**
     * The result is parsed as ReadFollowers, while deleteFollower and createFollower below parse
     * their replies as CaptionPojo.
     */
    suspend fun readFollowers(jsonObject: JsonObject): Response<ReadFollowers> {
        return mApiService!!.readFollowers(
            "captionv2#${Prefs.getString("user_token")}", jsonObject
        )
    }

    suspend fun deleteFollower(jsonObject: JsonObject): Response<CaptionPojo> {
        return mApiService!!.deleteFollower(
            "captionv2#${Prefs.getString("user_token")}", jsonObject
        )
    }

    suspend fun readContestCompleteCaption(jsonObject: JsonObject): Response<CaptionPojo> {
        return mApiService!!.readContestCompleteCaption(
            "captionv2#${Prefs.getString("user_token")}", jsonObject
        )
    }

    suspend fun readContestCompleteCaption_AdFree(jsonObject: JsonObject): Response<CaptionPojo> {
        return mApiService!!.readContestCompleteCaption_AdFree(
            "captionv2#${Prefs.getString("user_token")}", jsonObject
        )
    }

    /**
     * Forwards to ApiService.suggestionCaption. The search term and offset are passed through as
     * given, and no language is sent, unlike searchCaption.
     */
    suspend fun suggestCaption(searchTerm: String, offset: Int): Response<CaptionPojo> {
        return mApiService!!.suggestionCaption(
            "captionv2#${Prefs.getString("user_token")}", searchTerm, offset
        )
    }

    /**
     * Search term, offset and language go to ApiService.searchCaption in that order; searchHashtag
     * and searchStory follow the same shape for their own result types.
     */
    suspend fun searchCaption(
        searchTerm: String,
        offset: Int,
        lang: String
    ): Response<CaptionPojo> {
        return mApiService!!.searchCaption(
            "captionv2#${Prefs.getString("user_token")}", searchTerm, offset, lang
        )
    }

    suspend fun updateCaptionPublic(jsonObject: JsonObject): Response<UpdateCaptionPojo> {
        return mApiService!!.updateCaptionPublic(
            "captionv2#${Prefs.getString("user_token")}", jsonObject
        )
    }

    suspend fun createEntryPublic(jsonObject: JsonObject): Response<UpdateCaptionPojo> {
        return mApiService!!.createEntryPublic(
            "captionv2#${Prefs.getString("user_token")}", jsonObject
        )
    }

    suspend fun updateUserCaptionCompletionPublic(jsonObject: JsonObject): Response<UpdateCaptionPojo> {
        return mApiService!!.updateUserCaptionCompletionPublic(
            "captionv2#${Prefs.getString("user_token")}", jsonObject
        )
    }

    /**
     * The caption id and the contributor id are sent as two separate arguments, in that order.
     */
    suspend fun deleteCaption(
        captionId: String,
        contributorId: String
    ): Response<CaptionPojo> {
        return mApiService!!.deleteCaption(
            "captionv2#${Prefs.getString("user_token")}",
            captionId,
            contributorId
        )
    }

    /**
     * Forwards to ApiService.readLanguage, which has the singular name.
     */
    suspend fun readLanguages(jsonObject: JsonObject): Response<LanguagePojo> {
        return mApiService!!.readLanguage(
            "captionv2#${Prefs.getString("user_token")}", jsonObject
        )
    }

    suspend fun readHashtagCategory(jsonObject: JsonObject): Response<HashtagCategoryPojo> {
        return mApiService!!.readHashtagCategory(
            "captionv2#${Prefs.getString("user_token")}", jsonObject
        )
    }

    suspend fun readHashtags(jsonObject: JsonObject): Response<HashTagPojo> {
        return mApiService!!.readHashtags(
            "captionv2#${Prefs.getString("user_token")}", jsonObject
        )
    }

    suspend fun readStories(jsonObject: JsonObject): Response<NewStoryPojo> {
        return mApiService!!.readStories(
            "captionv2#${Prefs.getString("user_token")}", jsonObject
        )
    }

    suspend fun searchHashtag(
        searchTerm: String,
        offset: Int,
        lang: String
    ): Response<HashTagPojo> {
        return mApiService!!.searchHashtag(
            "captionv2#${Prefs.getString("user_token")}",
            searchTerm,
            offset,
            lang
        )
    }

    suspend fun searchStory(
        searchTerm: String,
        offset: Int,
        lang: String
    ): Response<NewStoryPojo> {
        return mApiService!!.searchStory(
            "captionv2#${Prefs.getString("user_token")}",
            searchTerm,
            offset,
            lang
        )
    }

    suspend fun readContest(jsonObject: JsonObject): Response<ContestPojo> {
        return mApiService!!.readContest(
            "captionv2#${Prefs.getString("user_token")}", jsonObject
        )
    }

    /**
     * The only call here that sends no user_token value, so it can be made before any token has
     * been stored.
     */
    suspend fun register(jsonObject: JsonObject): Response<UserPojo> {
        return mApiService!!.register(jsonObject)
    }

    suspend fun updateUser(jsonObject: JsonObject): Response<UserPojo> {
        return mApiService!!.updateUser(
            "captionv2#${Prefs.getString("user_token")}", jsonObject
        )
    }

    suspend fun sendLikedCaptionNotification(jsonObject: JsonObject): Response<UserPojo> {
        return mApiService!!.sendLikedCaptionNotification(
            "captionv2#${Prefs.getString("user_token")}", jsonObject
        )
    }

    suspend fun readUser(jsonObject: JsonObject): Response<ReadUserPojo> {
        return mApiService!!.readUser(
            "captionv2#${Prefs.getString("user_token")}", jsonObject
        )
    }

    /**
     * Forwards to ApiService.readUserContribution with the user id and offset as separate
     * arguments instead of a JSON body.
     */
    suspend fun readUserContributions(
        userGid: String,
        offset: Int
    ): Response<CaptionPojo> {
        return mApiService!!.readUserContribution(
            "captionv2#${Prefs.getString("user_token")}", userGid,
            offset
        )
    }

    suspend fun readLeaderboard(jsonObject: JsonObject): Response<LeaderboardPojo> {
        return mApiService!!.readLeaderboard(
            "captionv2#${Prefs.getString("user_token")}", jsonObject
        )
    }

    suspend fun createCaptionPublic(jsonObject: JsonObject): Response<CreateCaptionPojo> {
        return mApiService!!.createCaptionPublic(
            "captionv2#${Prefs.getString("user_token")}", jsonObject
        )
    }

    /**
     * Calls ApiService.completeCaptionContest, which has a different name from this wrapper, and
     * parses the reply as CompleteContest.
     */
    suspend fun createCaptionCompletion(jsonObject: JsonObject): Response<CompleteContest>{
        return mApiService!!.completeCaptionContest(
            "captionv2#${Prefs.getString("user_token")}", jsonObject
        )
    }

    /**
     * Takes no body, so the token value is the only argument sent.
     */
    suspend fun reportTypes(): Response<ReportType> {
        return mApiService!!.reportTypes(
            "captionv2#${Prefs.getString("user_token")}"
        )
    }

    /**
     * The caption id and report type are sent as separate strings, not as a JSON body.
     */
    suspend fun reportCaption(captionOid: String, reportType: String): Response<ReportPojo> {
        return mApiService!!.reportCaption(
            "captionv2#${Prefs.getString("user_token")}",
            captionOid, reportType
        )
    }

    suspend fun readAvenue(jsonObject: JsonObject): Response<BannerPojo> {
        return mApiService!!.readAvenue(
            "captionv2#${Prefs.getString("user_token")}", jsonObject
        )
    }

    suspend fun readUserRank(userId: String): Response<ReadUserRank>{
        return mApiService!!.readUserRank(
            "captionv2#${Prefs.getString("user_token")}",
            userId
        )
    }

    suspend fun readGenre(jsonObject: JsonObject): Response<ReadGenre> {
        return mApiService!!.readGenre(
            "captionv2#${Prefs.getString("user_token")}", jsonObject
        )
    }

    suspend fun createFollower(jsonObject: JsonObject): Response<CaptionPojo> {
        return mApiService!!.createFollower(
            "captionv2#${Prefs.getString("user_token")}", jsonObject
        )
    }

    suspend fun createFollower_AdFree(jsonObject: JsonObject): Response<CaptionPojo> {
        return mApiService!!.createFollower_AdFree(
            "captionv2#${Prefs.getString("user_token")}", jsonObject
        )
    }

    /**
     * Sends the user id, email and offset as separate arguments, and the reply is parsed as
     * CheckPlanExpiry.
     */
    suspend fun validateTransaction(
        userOid: String, userEmail: String, offset: Int
    ): Response<CheckPlanExpiry> {
        return mApiService!!.validateTransaction(
            "captionv2#${Prefs.getString("user_token")}",
            userOid, userEmail, offset
        )
    }

    /**
     * The caller builds the MultipartBody.Part, including its form field name and file body, and
     * it is sent as given next to the token value.
     */
    suspend fun uploadFile(filePath: MultipartBody.Part): Response<FileUpload> {
        return mApiService!!.uploadFile("captionv2#${Prefs.getString("user_token")}", filePath)
    }

    suspend fun readTransaction(jsonObject: JsonObject): Response<ReadTransaction> {
        return mApiService!!.readTransaction(
            "captionv2#${Prefs.getString("user_token")}", jsonObject
        )
    }

    /**
     * Arguments are forwarded in the order they are declared. The amount stays a Double and the
     * date is whatever string the caller formats.
     */
    suspend fun createTransaction(
        user_oid: String,
        plan_oid: String,
        transaction_date: String,
        payment_id: String,
        transaction_description: String,
        transaction_amount: Double,
        transaction_status: String
    ) : Response<CreateTransaction>{
        return mApiService!!.createTransaction(
            "captionv2#${Prefs.getString("user_token")}",
            user_oid, plan_oid, transaction_date, payment_id, transaction_description,
            transaction_amount, transaction_status
        )
    }

    suspend fun readPlan(jsonObject: JsonObject): Response<ReadPlan>{
        return mApiService!!.readPlan(
            "captionv2#${Prefs.getString("user_token")}", jsonObject
        )
    }

    /**
     * Purchase details are forwarded in the order they are declared, with the product id and
     * purchase token passed exactly as the caller supplies them.
     */
    suspend fun createUserPurchase(
        userOid: String,
        planOid: String,
        transactionId: String,
        productID: String,
        purchaseToken: String,
        userEmail: String
    ) : Response<CreateUserPurchase>{
        return mApiService!!.createUserPurchase(
            "captionv2#${Prefs.getString("user_token")}",
            userOid, planOid, transactionId, productID,purchaseToken, userEmail
        )
    }

    /**
     * subscribeNewsLetter and unSubscribeNewsLetter use the same argument shape and both parse the
     * reply as SuccessPojo.
     */
    suspend fun subscribeNewsLetter(jsonObject: JsonObject): Response<SuccessPojo>{
        return mApiService!!.subscribeNewsLetter(
            "captionv2#${Prefs.getString("user_token")}", jsonObject
        )
    }

    suspend fun unSubscribeNewsLetter(jsonObject: JsonObject): Response<SuccessPojo>{
        return mApiService!!.unSubscribeNewsLetter(
            "captionv2#${Prefs.getString("user_token")}", jsonObject
        )
    }

    /**
     * As with every call here, an error HTTP status comes back inside the Response rather than
     * being thrown. Only transport failures, including the connectivity check's NetworkException,
     * surface as exceptions from the suspend call.
     */
    suspend fun deleteUserAccount(jsonObject: JsonObject): Response<SuccessPojo>{
        return mApiService!!.deleteUserAccount(
            "captionv2#${Prefs.getString("user_token")}", jsonObject
        )
    }

}
