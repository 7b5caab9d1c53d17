/*
 * Declares the Retrofit endpoint contract for the app's backend plus the Instagram, Unsplash,
 * games and Azure content-moderation calls, all as suspend functions that must run inside a
 * coroutine. Retrofit builds an implementation from the annotations via `retrofit.create`, and
 * every relative path resolves against the base URL of the Retrofit instance that created it, so
 * the client that built the proxy decides which server a call reaches. Each method returns
 * `retrofit2.Response`, so a non-2xx status comes back as a normal value with `errorBody()` set,
 * while I/O failures are thrown. The interface holds no state, and authenticated calls take the
 * `Authorization` value as an argument on every call.
 */
package fenvolor.com.captionplus.data.remote

import com.google.gson.JsonObject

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
import fenvolor.com.captionplus.model.GameData
import fenvolor.com.captionplus.model.HashTagPojo
import fenvolor.com.captionplus.model.HashtagCategoryPojo
import fenvolor.com.captionplus.model.InstaFeedPojo
import fenvolor.com.captionplus.model.InstaLongLivedTokenPojo
import fenvolor.com.captionplus.model.InstaTokenPojo
import fenvolor.com.captionplus.model.InstagramHashtagPojo
import fenvolor.com.captionplus.model.InstagramUserProfileModel
import fenvolor.com.captionplus.model.LanguagePojo
import fenvolor.com.captionplus.model.LeaderboardPojo
import fenvolor.com.captionplus.model.NewStoryPojo
import fenvolor.com.captionplus.model.ProfanityCheckResponse
import fenvolor.com.captionplus.model.ReadFollowers
import fenvolor.com.captionplus.model.ReadGenre
import fenvolor.com.captionplus.model.ReadPlan
import fenvolor.com.captionplus.model.ReadTransaction
import fenvolor.com.captionplus.model.ReadUserPojo
import fenvolor.com.captionplus.model.ReadUserRank
import fenvolor.com.captionplus.model.ReportPojo
import fenvolor.com.captionplus.model.ReportType
import fenvolor.com.captionplus.model.SuccessPojo
import fenvolor.com.captionplus.model.UnSplashPojo
import fenvolor.com.captionplus.model.UpdateCaptionPojo
import fenvolor.com.captionplus.model.UserPojo

import okhttp3.MultipartBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The same interface is created by more than one client with different base URLs: `AzureApiClient`
 * calls only `checkProfanity`, so backend paths such as `read_caption` would resolve under the
 * Azure host if called through that proxy.
 */
interface ApiService {
    /** A. Default project */

    @POST("register_user")
    suspend fun register(@Body requestBody: JsonObject): retrofit2.Response<UserPojo>

    @FormUrlEncoded
    @POST("report_caption")
    suspend fun reportCaption(
        @Header("Authorization") authToken: String,
        @Field("caption_oid") captionOid: String,
        @Field("report_type") reportType: String
    ): retrofit2.Response<ReportPojo>

    /**
     * The four leading arguments become query parameters in declaration order; `AzureApiClient`
     * passes false, false, true and "eng", which gives
     * `autocorrect=false&PII=false&clasify=true&language=eng`. The subscription key and content
     * type are per-call headers rather than interceptor-added ones, and the body is run through
     * the client's converter.
     */
    @POST("contentmoderator/moderate/v1.0/ProcessText/Screen/")
    suspend fun checkProfanity(
        @Query("autocorrect") autoCorrect: Boolean, @Query("PII") pii: Boolean,
        @Query("clasify") clasify: Boolean, @Query("language") language: String,
        @Header("Content-Type") contentType: String,
        @Header("Ocp-Apim-Subscription-Key") key: String,
        @Body body: String
    ): retrofit2.Response<ProfanityCheckResponse>

    @GET("{username}?__a=1")
    @Headers("Content-Type: text/html")
    suspend fun getInstagramUserProfile(@Path("username") username: String): retrofit2.Response<InstagramUserProfileModel>

    /**
     * The tag fills a path segment and is percent-encoded, so a leading '#' would be sent as `%23`
     * rather than stripped.
     */
    @GET("explore/tags/{tag}/?__a=1")
    suspend fun getHashtagDetails(@Path("tag") tag: String):
            retrofit2.Response<InstagramHashtagPojo>

    /** Instagram login */

    @FormUrlEncoded
    @POST("oauth/access_token")
    suspend fun getInstaAccessTokenWithCode(
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String,
        @Field("grant_type") grantType: String,
        @Field("redirect_uri") redirectUri: String,
        @Field("code") code: String
    ): retrofit2.Response<InstaTokenPojo>

    @GET("v12.0/me/media?")
    suspend fun getInstagramFeed(
        @Query("fields") instagram_app_secret: String, @Query("access_token") short_access_token: String,
        @Query("limit") limit: Int, @Query("after") afterPagingToken: String
    ): retrofit2.Response<InstaFeedPojo>

    @GET("access_token?grant_type=ig_exchange_token")
    suspend fun getInstagramLongLivedAccessToken(
        @Query("client_secret") instagram_app_secret: String,
        @Query("access_token") short_access_token: String
    ): retrofit2.Response<InstaLongLivedTokenPojo>

    /**
     * Refreshing sends only the current long-lived token, with no client secret, and yields the
     * same `InstaLongLivedTokenPojo` shape as the exchange call.
     */
    @GET("refresh_access_token?grant_type=ig_refresh_token")
    suspend fun getRefreshedInstagramLongLivedAccessToken(
        @Query("access_token") long_lived_access_token: String
    ): retrofit2.Response<InstaLongLivedTokenPojo>

    /**
     * With a response type of `Any`, Gson produces generic maps and lists, so callers must read
     * fields by key rather than through a model class.
     */
    @GET("v12.0/users/self?")
    suspend fun getInstaUserInfo(
        @Query("access_token") access_token: String
    ): retrofit2.Response<Any>

    /** B. CaptionApi */

    @POST("read_tag")
    suspend fun readHashtags(
        @Header("Authorization") authToken: String,
        @Body requestBody: JsonObject
    ): retrofit2.Response<HashTagPojo>

    /**
     * Like the other `JsonObject` body methods, Gson writes the object as-is, so the request keys
     * are exactly those the caller put in it; nothing here checks them.
     */
    @POST("read_hashtag_category")
    suspend fun readHashtagCategory(
        @Header("Authorization") authToken: String,
        @Body requestBody: JsonObject
    ): retrofit2.Response<HashtagCategoryPojo>

    /**
     * Returns the shared `CaptionPojo` envelope that the follower, search, contribution and
     * contest-completion calls also use.
     */
    @POST("read_caption")
    suspend fun readCaption(
        @Header("Authorization") authToken: String,
        @Body requestBody: JsonObject
    ): retrofit2.Response<CaptionPojo>

    /**
     * Following returns a `CaptionPojo` rather than a dedicated result type, so callers parse it
     * with the same model as caption lists.
     */
    @POST("create_follower")
    suspend fun createFollower(
        @Header("Authorization") authToken: String,
        @Body requestBody: JsonObject
    ): retrofit2.Response<CaptionPojo>

    /**
     * This is the counterpart of `createFollower`, with the same request and response shapes; only
     * the path differs.
     */
    @POST("delete_follower")
    suspend fun deleteFollower(
        @Header("Authorization") authToken: String,
        @Body requestBody: JsonObject
    ): retrofit2.Response<CaptionPojo>

    /**
     * Reads captions from followed contributors; which user and page are requested depends on the
     * keys in `requestBody`.
     */
    @POST("read_followercaption")
    suspend fun readFollowerCaption(
        @Header("Authorization") authToken: String,
        @Body requestBody: JsonObject
    ): retrofit2.Response<CaptionPojo>

    /**
     * Returns `ReadFollowers` instead of captions.
     */
    @POST("read_follower")
    suspend fun readFollowers(
        @Header("Authorization") authToken: String,
        @Body requestBody: JsonObject
    ): retrofit2.Response<ReadFollowers>

    /**
     * Returns `ReadGenre`; the body selects the filter.
     */
    @POST("read_genre")
    suspend fun readGenre(
        @Header("Authorization") authToken: String,
        @Body requestBody: JsonObject
    ): retrofit2.Response<ReadGenre>

    /**
     * This is the ad-free variant of `createFollower`, with the same parameters and response model
     * but a different server path.
     */
    @POST("create_follower_v3_adfree")
    suspend fun createFollower_AdFree(
        @Header("Authorization") authToken: String,
        @Body requestBody: JsonObject
    ): retrofit2.Response<CaptionPojo>


    /**
     * This is the ad-free variant of `readCaption`; only the path differs.
     */
    @POST("read_caption_adfree")
    suspend fun readCaption_AdFree(
        @Header("Authorization") authToken: String,
        @Body requestBody: JsonObject
    ): retrofit2.Response<CaptionPojo>

    /**
     * Creates a caption and returns `CreateCaptionPojo`, while the update call below returns
     * `UpdateCaptionPojo`.
     */
    @POST("create_caption_public")
    suspend fun createCaptionPublic(
        @Header("Authorization") authToken: String,
        @Body requestBody: JsonObject
    ): retrofit2.Response<CreateCaptionPojo>

    /**
     * Posts to the generic `push_notification` path and is parsed as `UserPojo`; the notification
     * content comes entirely from `requestBody`.
     */
    @POST("push_notification")
    suspend fun sendLikedCaptionNotification(
        @Header("Authorization") authToken: String,
        @Body requestBody: JsonObject
    ): retrofit2.Response<UserPojo>

    /**
     * Shares its response model with `createEntryPublic` and `updateUserCaptionCompletionPublic`.
     */
    @POST("update_caption_public")
    suspend fun updateCaptionPublic(
        @Header("Authorization") authToken: String,
        @Body requestBody: JsonObject
    ): retrofit2.Response<UpdateCaptionPojo>

    /**
     * Deletion sends both the caption id and the contributor id as form fields.
     */
    @FormUrlEncoded
    @POST("delete_caption")
    suspend fun deleteCaption(
        @Header("Authorization") authToken: String,
        @Field("caption_id") captionId: String,
        @Field("contributor_id") contributorId: String
    ): retrofit2.Response<CaptionPojo>

    @Multipart
    @POST("image-upload")
    suspend fun uploadFile(
        @Header("Authorization") authToken: String,
        @Part filePath: MultipartBody.Part
    ): retrofit2.Response<FileUpload>

    /**
     * `offset` pages through results and `lang` filters them. For example, offset 0 asks for the
     * first page; the page size is decided by the server.
     */
    @FormUrlEncoded
    @POST("search_caption")
    suspend fun searchCaption(
        @Header("Authorization") authToken: String,
        @Field("search_term") searchTerm: String,
        @Field("offset") offset: Int,
        @Field("lang") lang: String
    ): retrofit2.Response<CaptionPojo>

    /**
     * The suggestions search sends no `lang` field, unlike `searchCaption` and `searchHashtag`.
     */
    @FormUrlEncoded
    @POST("search_caption_suggestions")
    suspend fun suggestionCaption(
        @Header("Authorization") authToken: String,
        @Field("search_term") searchTerm: String,
        @Field("offset") offset: Int
    ): retrofit2.Response<CaptionPojo>

    /**
     * This is the hashtag form of `searchCaption`, with the same three fields, parsed as
     * `HashTagPojo`.
     */
    @FormUrlEncoded
    @POST("search_tag")
    suspend fun searchHashtag(
        @Header("Authorization") authToken: String,
        @Field("search_term") searchTerm: String,
        @Field("offset") offset: Int,
        @Field("lang") lang: String
    ): retrofit2.Response<HashTagPojo>

    @POST("create_transaction")
    @FormUrlEncoded
    suspend fun createTransaction(
        @Header("Authorization") authToken: String,
        @Field("user_oid") userOid: String,
        @Field("plan_oid") planOid: String,
        @Field("transaction_date") transactionDate: String,
        @Field("payment_id") paymentId: String,
        @Field("transaction_description") transactionDescription: String,
        @Field("transaction_amount") transactionAmount: Double,
        @Field("transaction_status") transactionStatus: String
    ): retrofit2.Response<CreateTransaction>

    /**
     * The Kotlin name differs from the path: this posts to `check_plan_expiry` and returns
     * `CheckPlanExpiry`.
     */
    @POST("check_plan_expiry")
    @FormUrlEncoded
    suspend fun validateTransaction(
        @Header("Authorization") authToken: String,
        @Field("user_oid") userOid: String,
        @Field("user_email") userEmail: String,
        @Field("offset") offset: Int
    ): retrofit2.Response<CheckPlanExpiry>

    @POST("create_user_purchase")
    @FormUrlEncoded
    suspend fun createUserPurchase(
        @Header("Authorization") authToken: String,
        @Field("user_oid") userOid: String,
        @Field("plan_oid") planOid: String,
        @Field("transaction_id") transactionDate: String,
        @Field("ProductID") paymentId: String,
        @Field("purchaseToken") transactionDescription: String,
        @Field("user_email") userEmail: String
    ): retrofit2.Response<CreateUserPurchase>

    /**
     * Caption categories come from this call; their subcategories are read separately through
     * `readCaptionSubcategory`.
     */
    @POST("read_caption_category")
    suspend fun readCaptionCategory(
        @Header("Authorization") authToken: String,
        @Body requestBody: JsonObject
    ): retrofit2.Response<CaptionCategoryPojo>

    /**
     * The body must identify the parent category, in whatever key format the caller builds.
     */
    @POST("read_caption_subcategory")
    suspend fun readCaptionSubcategory(
        @Header("Authorization") authToken: String,
        @Body requestBody: JsonObject
    ): retrofit2.Response<CaptionSubcategoryPojo>


    /**
     * Reading returns `ReadUserPojo`, while `register` and `updateUser` return `UserPojo`.
     */
    @POST("read_user")
    suspend fun readUser(
        @Header("Authorization") authToken: String,
        @Body requestBody: JsonObject
    ): retrofit2.Response<ReadUserPojo>

    /**
     * The updated fields are whatever keys the caller puts in `requestBody`.
     */
    @POST("update_user")
    suspend fun updateUser(
        @Header("Authorization") authToken: String,
        @Body requestBody: JsonObject
    ): retrofit2.Response<UserPojo>

    /**
     * Account deletion reports only a `SuccessPojo` status.
     */
    @POST("delete_user_data")
    suspend fun deleteUserAccount(
        @Header("Authorization") authToken: String,
        @Body requestBody: JsonObject
    ): retrofit2.Response<SuccessPojo>

    /**
     * `userGid` is sent as `contributor_id`, and `offset` pages the user's submissions.
     */
    @FormUrlEncoded
    @POST("read_user_submissions")
    suspend fun readUserContribution(
        @Header("Authorization") authToken: String,
        @Field("contributor_id") userGid: String,
        @Field("offset") offset: Int
    ): retrofit2.Response<CaptionPojo>

    /**
     * This POST has no body parameter, so Retrofit sends an empty request body with only the
     * `Authorization` header.
     */
    @POST("report_types")
    suspend fun reportTypes(
        @Header("Authorization") authToken: String): retrofit2.Response<ReportType>


    /** newsletter */

    @POST("newsletter")
    suspend fun subscribeNewsLetter(
        @Header("Authorization") authToken: String,
        @Body requestBody: JsonObject
    ): retrofit2.Response<SuccessPojo>

    /**
     * This uses the same `newsletter` path, argument types and response as `subscribeNewsLetter`,
     * so only the contents of `requestBody` distinguish unsubscribing from subscribing.
     */
    @POST("newsletter")
    suspend fun unSubscribeNewsLetter(
        @Header("Authorization") authToken: String,
        @Body requestBody: JsonObject
    ): retrofit2.Response<SuccessPojo>


    /** avenue */

    @POST("read_avenue")
    suspend fun readAvenue(
        @Header("Authorization") authToken: String,
        @Body requestBody: JsonObject
    ): retrofit2.Response<BannerPojo>


    /* Unsplash */
    @GET("search/photos?")
    suspend fun getUnSplashData(
        @Query("page") page: String, @Query("query") query: String,
        @Query("client_id") clientId: String
    ): retrofit2.Response<UnSplashPojo>


    /** Contest */
    @POST("read_contest")
    suspend fun readContest(
        @Header("Authorization") authToken: String,
        @Body requestBody: JsonObject
    ): retrofit2.Response<ContestPojo>

    /**
     * Contest completions are parsed with the caption list model `CaptionPojo`.
     */
    @POST("read_usercaption_completion")
    suspend fun readContestCompleteCaption(
        @Header("Authorization") authToken: String,
        @Body requestBody: JsonObject
    ): retrofit2.Response<CaptionPojo>

    /**
     * This is the ad-free path for the same completion listing.
     */
    @POST("read_user_caption_completion_v3_adfree")
    suspend fun readContestCompleteCaption_AdFree(
        @Header("Authorization") authToken: String,
        @Body requestBody: JsonObject
    ): retrofit2.Response<CaptionPojo>

    /**
     * Submitting a contest entry returns `CompleteContest`; later edits go through
     * `updateUserCaptionCompletionPublic`.
     */
    @POST("create_usercaption_completion")
    suspend fun completeCaptionContest(
        @Header("Authorization") authToken: String,
        @Body requestBody: JsonObject
    ): retrofit2.Response<CompleteContest>

    /**
     * Updates a contest completion using the shared `UpdateCaptionPojo` response.
     */
    @POST("update_captioncompletion_public")
    suspend fun updateUserCaptionCompletionPublic(
        @Header("Authorization") authToken: String,
        @Body requestBody: JsonObject
    ): retrofit2.Response<UpdateCaptionPojo>

    /** New Caption Add **/

    @POST("create_entry_public")
    suspend fun createEntryPublic(
        @Header("Authorization") authToken: String,
        @Body requestBody: JsonObject
    ): retrofit2.Response<UpdateCaptionPojo>

    /**
     * Returns the available plans as `ReadPlan`.
     */
    @POST("read_plan")
    suspend fun readPlan(
        @Header("Authorization") authToken: String,
        @Body requestBody: JsonObject
    ): retrofit2.Response<ReadPlan>

    /**
     * Returns the language list, whose values may feed the `lang` fields of the search calls.
     */
    @POST("read_lang")
    suspend fun readLanguage(
        @Header("Authorization") authToken: String,
        @Body requestBody: JsonObject
    ): retrofit2.Response<LanguagePojo>

    /**
     * Reads the transaction records that `createTransaction` writes.
     */
    @POST("read_transaction")
    suspend fun readTransaction(
        @Header("Authorization") authToken: String,
        @Body requestBody: JsonObject
    ): retrofit2.Response<ReadTransaction>


    /** leaderboard */

    @POST("leaderboard")
    suspend fun readLeaderboard(
        @Header("Authorization") authToken: String,
        @Body requestBody: JsonObject
    ): retrofit2.Response<LeaderboardPojo>

    /**
     * This is a single-field form post; `user_id` selects whose rank is returned.
     */
    @FormUrlEncoded
    @POST("user_rank")
    suspend fun readUserRank(
        @Header("Authorization") authToken: String,
        @Field("user_id") userId: String
    ): retrofit2.Response<ReadUserRank>


    /** GameZop */

    @GET("v3/games?id=roFAppnWR")
    suspend fun getGameZop(
    ): Response<GameData>

    /** Story */

    @POST("read_story")
    suspend fun readStories(
        @Header("Authorization") authToken: String,
        @Body requestBody: JsonObject
    ): retrofit2.Response<NewStoryPojo>

    /**
     * This is the story form of `searchCaption`, with the same `search_term`, `offset` and `lang`
     * fields, parsed as `NewStoryPojo`.
     */
    @FormUrlEncoded
    @POST("search_story")
    suspend fun searchStory(
        @Header("Authorization") authToken: String,
        @Field("search_term") searchTerm: String,
        @Field("offset") offset: Int,
        @Field("lang") lang: String
    ): retrofit2.Response<NewStoryPojo>
}
