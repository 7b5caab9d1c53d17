/*
 * Loads and submits contribution data for the contribution screen and pushes the results to the
 * attached view through mView. Each network method builds a Gson JsonObject body and sends it
 * through CaptionPlusClient inside a GlobalScope coroutine on Dispatchers.IO. It unwraps the
 * Retrofit Response with ResponseHandler, then calls a view method; some methods first switch to
 * Dispatchers.Main. loadLanguages and loadCaptionCategories also fill the shared lists in
 * Constants, which other callers can read later. loadAd chooses between the AdMob and Audience
 * Network loaders, and every view callback is skipped while mView is null.
 */
package fenvolor.com.captionplus.ui.dialogs.contribution

import android.app.Activity
import android.content.Context
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSettings
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.customView.CustomSnackbar
import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.data.remote.AzureApiClient
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.data.remote.NetworkException
import fenvolor.com.captionplus.data.remote.ResponseHandler
import fenvolor.com.captionplus.model.AppliedFilters
import fenvolor.com.captionplus.model.CaptionCategory
import fenvolor.com.captionplus.model.CaptionPojo
import fenvolor.com.captionplus.model.Contest
import fenvolor.com.captionplus.model.ReadFollowers
import fenvolor.com.captionplus.model.SubcategoryData
import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.Prefs
import retrofit2.Response

/**
 * The class keeps no state of its own beyond the inherited mView. Its GlobalScope coroutines are
 * not tied to any lifecycle, so a request that is still running after the view goes away finishes
 * and then finds mView null.
 */
class ContributionPresenter : BaseMvpPresenterImpl<ContributionContract.View>(),
    ContributionContract.Presenter {
    /**
     * Languages are fetched at most until one successful reply. If Constants.languageList already
     * has entries, they are shown at once and no request is made; otherwise the list is loaded
     * from the network.
     */
    override fun loadLanguages(context: Context) {
        if (Constants.languageList.isEmpty()) {
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    val jsonObject = JsonObject()
                    val details = JsonObject()
                    // The request body is {"details":{"lang_status":"approved"}}.
                    details.addProperty("lang_status", "approved")
                    jsonObject.add("details", details)
                    val response = CaptionPlusClient.getInstance(context).readLanguages(jsonObject)
                    val languagePojo =
                        ResponseHandler(response)
                            .handleResponse(context)

                    // A null reply or success false shows nothing and leaves the cache empty, so
                    // the next call goes to the network again.
                    if (languagePojo != null && languagePojo.success) {
                        GlobalScope.launch(Dispatchers.Main) {
                            // The cache is filled in the same main-thread block that updates the
                            // view, so both come from the same reply.
                            Constants.languageList.addAll(languagePojo.langData)
                            mView?.showLanguages(languagePojo.langData)
                        }
                    }
                } catch (e: NetworkException) {
                    // A network error only produces a toast. The view gets no callback and keeps
                    // what it showed before.
                    CustomToast.getInstance().setCustomToast(context, e.localizedMessage)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    CustomToast.getInstance().setCustomToast(context, "Failed to load languages")
                }
            }
        } else {
            mView?.showLanguages(Constants.languageList)
        }
    }

    /**
     * Unlike languages, categories are requested on every call. The view is told only through
     * showCategories(), which takes no argument, so it must read Constants.captionCategories
     * itself. Exceptions other than NetworkException are only logged.
     */
    override fun loadCaptionCategories(context: Context) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val jsonObject = JsonObject()
                val details = JsonObject()
                details.addProperty("country", "all")
                jsonObject.add("details", details)
                // The offset is sent as the string "0", so only the first page is requested.
                jsonObject.addProperty("offset", "0")
                val response =
                    CaptionPlusClient.getInstance(context).readCaptionCategories(jsonObject)
                val captionCategoryPojo =
                    ResponseHandler(response)
                        .handleResponse(context)
                GlobalScope.launch(Dispatchers.Main) {
                    if (captionCategoryPojo != null && captionCategoryPojo.success) {
                        // Clearing before addAll replaces the shared list, so calling this twice
                        // does not duplicate categories.
                        Constants.captionCategories.clear()
                        Constants.captionCategories.addAll(captionCategoryPojo.categoryData)
                        mView?.showCategories()
                    }
                }
            } catch (e: NetworkException) {
                GlobalScope.launch(Dispatchers.Main) {
                    // A NetworkException is reported through showNoInternet on the main thread.
                    mView?.showNoInternet()
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Subcategories are scoped to one category and to the country from Config. Every parsed reply
     * ends in a showSubcategories call, but any exception, including NetworkException, is only
     * logged and the view gets no call.
     */
    override fun loadSubcategories(context: Context, categoryOid: String) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val jsonObject = JsonObject()
                val details = JsonObject()
                details.addProperty("country", Config.getCountryName(context))
                val category = JsonObject()
                // The body becomes
                // {"details":{"country":<country>,"category":{"_id":categoryOid}}}.
                category.addProperty("_id", categoryOid)
                details.add("category", category)
                jsonObject.add("details", details)
                val response =
                    CaptionPlusClient.getInstance(context).readCaptionSubcategories(jsonObject)
                val captionSubcategoryPojo =
                    ResponseHandler(response)
                        .handleResponse(context)
                GlobalScope.launch(Dispatchers.Main) {
                    if (captionSubcategoryPojo != null && captionSubcategoryPojo.success) {
                        mView?.showSubcategories(captionSubcategoryPojo.subcategoryData)
                    } else {
                        // A null or unsuccessful reply still reaches the view, as an empty list.
                        mView?.showSubcategories(emptyList())
                    }
                }
            } catch (e: NetworkException) {
                e.printStackTrace()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * This is a suspend function, so the caller chooses the dispatcher for the request. The
     * parameters are nullable, but the client takes them non-null, so both must be set.
     */
    override suspend fun checkProfanity(text: String?, context: Context?): Boolean {
        val response = AzureApiClient.getInstance(context!!).checkProfanity(text!!)
        val profanityCheckResponse =
            ResponseHandler(response).handleResponse(context)
        // The result is true only when the reply lists at least one term. A null reply or a null
        // terms list both give false.
        return profanityCheckResponse?.terms?.isNotEmpty() ?: false
    }

    /**
     * Sends a new contribution as a flat body with no details wrapper, through
     * createCaptionPublic. The result is reported on the main thread as onSuccessSubmission or
     * onSubmissionFailed.
     */
    override fun submitContribution(
        context: Context,
        contest: Contest?,
        caption: String?,
        postUrl: String?,
        language: String,
        category: CaptionCategory,
        subcategory: SubcategoryData?,
        instaLink: String
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val jsonObject = JsonObject()
                // The stored user supplies userGid and userDp, which are sent as contributor and
                // contributor_identity.
                val userDetails =
                    AppDataBase.getAppDatabase(context)
                        .captionDao().userDetails
                // Caption takes precedence over postUrl. With caption "Hi" and any postUrl, only
                // "caption" is sent. With caption null and postUrl set, only "image_url_app" is
                // sent. If both are null or empty, neither key is sent.
                if (!caption.isNullOrEmpty()) {
                    jsonObject.addProperty("caption", caption)
                } else if (!postUrl.isNullOrEmpty()) {
                    jsonObject.addProperty("image_url_app", postUrl)
                }
                jsonObject.addProperty("category_oid", category._id)
                jsonObject.addProperty("category_name", category.catName)
                jsonObject.addProperty("country", Config.getCountryName(context))
                // Every "@" is removed, not just a leading one. For example, "@name" becomes
                // "name".
                jsonObject.addProperty("contributor_link", instaLink.replace("@", ""))
                jsonObject.addProperty("contributor", userDetails.userGid)
                jsonObject.addProperty("contributor_identity", userDetails.userDp)

                // contest_id appears only when a contest was passed. Without one, the key is
                // absent rather than null.
                contest?.let {
                    jsonObject.addProperty("contest_id", contest.id)
                }
                jsonObject.addProperty("lang", language)

                // Every submission is created with status "pending".
                jsonObject.addProperty("status", "pending")
                // The two subcategory keys and optype "Add" are sent together or not at all.
                subcategory?.let {
                    jsonObject.addProperty("sub_category_oid", subcategory.id)
                    jsonObject.addProperty("sub_category_name", subcategory.subcatName)
                    jsonObject.addProperty("optype", "Add")
                }
                val response =
                    CaptionPlusClient.getInstance(context).createCaptionPublic(jsonObject)
                val createCaptionAppPojo =
                    ResponseHandler(response)
                        .handleResponse(context)
                GlobalScope.launch(Dispatchers.Main) {
                    if (createCaptionAppPojo != null && createCaptionAppPojo.success) {
                        mView?.onSuccessSubmission()
                    } else {
                        // A null reply, or a reply with a null message, falls back to the generic
                        // text.
                        mView?.onSubmissionFailed(createCaptionAppPojo?.message ?: "Something went wrong, please try again")
                    }
                }
            } catch (e: NetworkException) {
                GlobalScope.launch(Dispatchers.Main) {
                    mView?.showNoInternet()
                }
            } catch (ex: Exception) {
                // Exceptions other than NetworkException are only logged, so the view gets neither
                // a success nor a failure callback.
                ex.printStackTrace()
            }
        }
    }

    /**
     * The checks run in a fixed order. Only the first failing check shows a snackbar and returns
     * false; later checks are not reached. A null caption or postUrl skips its check, so only a
     * field passed as a non-null string is tested.
     */
    override fun validateInput(
        context: Activity,
        contest: Contest?,
        caption: String?,
        postUrl: String?,
        language: String?,
        category: CaptionCategory?,
        instaLink: String
    ): Boolean {
        return if (language == null) {
            CustomSnackbar.make("Please select language", context)
            false
        } else if (instaLink.trim().isEmpty()) {
            CustomSnackbar.openEditableProfile(
                "Please add your Instagram username in your profile",
                context
            )
            false
        } else if (caption != null && caption.isEmpty()) {
            CustomSnackbar.make("Please enter some words", context)
            false
        } else if (postUrl != null && postUrl.isEmpty()) {
            CustomSnackbar.make("Please enter your post url", context)
            false
        } else {
            true
        }
    }

    /**
     * Loads one page of captions at the given offset. When loadMore is false, the page goes to
     * showFollowersCaptionListToFollow; when it is true, it goes to updateList. Any null or
     * unsuccessful reply calls noItemFound, whatever loadMore is.
     */
    override fun loadCaptions(
        context: Context,
        categoryName: String,
        appliedFilters: List<AppliedFilters>,
        offset: Int,
        loadMore: Boolean
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val jsonObject = JsonObject()
                val details = JsonObject()
                // These two defaults can be replaced by a filter with the same key, because Gson's
                // JsonObject replaces an existing member of the same name. For example, a "status"
                // filter overrides "approved".
                details.addProperty("status", "approved")
                details.addProperty("permission", "public")

                // sort_by becomes a nested object, contributed_by and lang go top-level, the rest into details
                appliedFilters.forEachIndexed { _, filter ->
                    if (filter.filterKey != "sort_by" && filter.filterKey != "contributed_by" && filter.filterKey != "lang") {
                        details.addProperty(filter.filterKey, filter.filterValue)
                    } else if (filter.filterKey == "sort_by") {
                        val sortBy = JsonObject()
                        // A filter sort_by=updated_at becomes "sort_by":{"updated_at":-1}. If
                        // several sort_by filters are given, the last one wins.
                        sortBy.addProperty(filter.filterValue, -1)
                        jsonObject.add(filter.filterKey, sortBy)
                    } else {
                        jsonObject.addProperty(filter.filterKey, filter.filterValue)
                    }
                }

                jsonObject.add("details", details)
                // Like the other requests, the offset is sent as a string, for example 20 becomes
                // "20".
                jsonObject.addProperty("offset", offset.toString())
                // If reading the stored user fails, the error is logged and the request is still
                // sent, just without user_oid.
                try {
                    val user =
                        AppDataBase.getAppDatabase(context)
                            .captionDao().userDetails
                    jsonObject.addProperty("user_oid", user.id)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                val response: Response<CaptionPojo>
                // A planType of exactly "all" uses the readCaption_AdFree endpoint. Any other
                // value uses readFollowerCaption.
                response =
                    if (Prefs.getString("planType")
                            .contentEquals("all")
                    ) {
                        CaptionPlusClient.getInstance(context)
                            .readCaption_AdFree(jsonObject)
                    } else {
                        CaptionPlusClient.getInstance(context)
                            .readFollowerCaption(jsonObject)
                    }
                val captionPojo =
                    ResponseHandler(response)
                        .handleResponse(context)
                if (captionPojo != null && captionPojo.success) {
                    if (!loadMore) {
                        mView?.showFollowersCaptionListToFollow(captionPojo.captionData)
                    } else {
                        mView?.updateList(captionPojo.captionData)
                    }
                } else {
                    mView?.noItemFound()
                }
            } catch (e: NetworkException) {
                CustomToast.getInstance().setCustomToast(context, e.localizedMessage)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Fetches the follower list for the stored user, sent as {"details":{"user_oid":id}}. The view
     * is called only on a successful reply; otherwise nothing is shown except a toast for network
     * errors.
     */
    override fun loadFollowers(context: Context) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val jsonObject = JsonObject()
                val details = JsonObject()
                try {
                    val user =
                        AppDataBase.getAppDatabase(context)
                            .captionDao().userDetails
                    details.addProperty("user_oid", user.id)
                    // details is attached only after the user lookup succeeds. If the lookup
                    // throws, the request goes out as an empty object.
                    jsonObject.add("details", details)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                val response: Response<ReadFollowers>
                response =
                    CaptionPlusClient.getInstance(context)
                        .readFollowers(jsonObject)
                val followersPojo =
                    ResponseHandler(response).handleResponse(context)
                if (followersPojo != null && followersPojo.success) {
                    mView?.showFollowersList(followersPojo.details)
                }
            } catch (e: NetworkException) {
                CustomToast.getInstance().setCustomToast(context, e.localizedMessage)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Follows a user, then refreshes the caption list with a fixed query. The query asks for
     * approved, public, "ugc" captions in "Hindi,English", sorted by updated_at -1, at the given
     * offset.
     */
    override fun createFollower(
        context: Activity, user_Oid: String,
        follower_oid: String, offset: Int, followedUserName: String
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val jsonObject = JsonObject()
                val details = JsonObject()
                details.addProperty("status", "approved")
                details.addProperty("permission", "public")

                val sortBy = JsonObject()
                sortBy.addProperty("updated_at", -1)
                jsonObject.add("sort_by", sortBy)
                jsonObject.addProperty("contributed_by", "ugc")
                jsonObject.addProperty("lang", "Hindi,English")
                jsonObject.add("details", details)
                jsonObject.addProperty("offset", offset.toString())

                AppDataBase.getAppDatabase(context)
                    .captionDao().userDetails
                // user_Oid is sent as follower_oid, and the follower_oid parameter is sent as
                // followed_oid.
                jsonObject.addProperty("follower_oid", user_Oid)
                jsonObject.addProperty("followed_oid", follower_oid)
                val response: Response<CaptionPojo>
                response =
                    if (Prefs.getString("planType").contentEquals("all")) {
                        CaptionPlusClient.getInstance(context)
                            .createFollower_AdFree(jsonObject)
                    } else {
                        CaptionPlusClient.getInstance(context)
                            .createFollower(jsonObject)
                    }
                // The !! makes a null reply throw a NullPointerException. The generic catch only
                // logs it, so neither the list refresh nor a toast happens.
                val captionPojo =
                    ResponseHandler(response)
                        .handleResponse(context)!!
                // The snackbar is built on the main thread.
                GlobalScope.launch(Dispatchers.Main) {
                    if (captionPojo.success) {
                        mView?.showFollowersCaptionListToFollow(captionPojo.captionData)
                        // The snackbar gets the followed user's name with every "@" removed, plus
                        // the follower_oid value. It needs the Activity context that this method
                        // receives.
                        CustomSnackbar.openFollowingProfilesToViewTheirContribution(
                            followedUserName.replace(
                                "@",
                                ""
                            ), follower_oid, context
                        )
                    } else CustomToast.getInstance().setCustomToast(context, captionPojo.message)
                }
            } catch (e: NetworkException) {
                CustomToast.getInstance().setCustomToast(context, e.localizedMessage)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Unfollows using the same fixed caption query as createFollower, with user_Oid as
     * follower_oid and id as followed_oid. It always calls deleteFollower, whatever planType is.
     */
    override fun deleteFollower(
        context: Context,
        user_Oid: String,
        id: String, offset: Int
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val jsonObject = JsonObject()
                val details = JsonObject()
                details.addProperty("status", "approved")
                details.addProperty("permission", "public")

                val sortBy = JsonObject()
                sortBy.addProperty("updated_at", -1)
                jsonObject.add("sort_by", sortBy)
                jsonObject.addProperty("contributed_by", "ugc")
                jsonObject.addProperty("lang", "Hindi,English")
                jsonObject.add("details", details)
                jsonObject.addProperty("offset", offset.toString())

                AppDataBase.getAppDatabase(context)
                    .captionDao().userDetails
                jsonObject.addProperty("follower_oid", user_Oid)
                jsonObject.addProperty("followed_oid", id)
                val response: Response<CaptionPojo>
                // Unlike createFollower, a null reply here is handled with safe calls. It ends in
                // the fallback toast rather than an exception.
                response = CaptionPlusClient.getInstance(context)
                    .deleteFollower(jsonObject)
                val captionPojo =
                    ResponseHandler(response)
                        .handleResponse(context)
                if (captionPojo != null && captionPojo.success) {
                    mView?.showFollowersCaptionListToFollow(captionPojo.captionData)
                    CustomToast.getInstance().setCustomToast(context, "UnFollowed Successfully.")
                } else CustomToast.getInstance().setCustomToast(context, captionPojo?.message ?: "Something went wrong")
            } catch (e: NetworkException) {
                CustomToast.getInstance().setCustomToast(context, e.localizedMessage)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Only the exact values "admob" and "fan" load an ad. Any other value of Constants.ADS_FROM
     * loads nothing.
     */
    override fun loadAd(context: Context) {
        val adFrom = Constants.ADS_FROM
        if (adFrom == "admob") {
            loadAdmobAd(context)
        } else if (adFrom == "fan") {
            loadFanAd(context)
        }
    }

    /**
     * Requests up to five native ads in one loadAds call. showAdmobAd can therefore be called once
     * per ad that loads, and failures are ignored by the empty listener.
     */
    override fun loadAdmobAd(context: Context) {
        val adLoader = AdLoader.Builder(context, Constants.getNativeAdId(context))
            .forNativeAd {
                mView?.showAdmobAd(it)
            }

        val videoOptions =
            VideoOptions.Builder().setStartMuted(true).build()

        // Video ads start muted, media is requested in landscape ratio, and the AdChoices icon is
        // placed top right.
        val adOptions = NativeAdOptions.Builder()
            .setVideoOptions(videoOptions)
            .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
            .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
            .build()

        // Builder methods change adLoader in place, so the returned builder can be ignored and the
        // chain continued later.
        adLoader.withNativeAdOptions(adOptions)


        val adListener: AdListener = object : AdListener() {
            override fun onAdFailedToLoad(errorCode: LoadAdError) {
            }
        }

        // The loader is built only after the options and listener are set, since build() fixes its
        // configuration.
        adLoader.withAdListener(adListener)
            .build()
            .loadAds(AdRequest.Builder().build(), 5)
    }

    /**
     * Loads one Audience Network native ad, using the placement id from the fan_native_ad_id
     * string resource. Only onAdLoaded acts; errors, clicks, impressions and media downloads are
     * ignored.
     */
    override fun loadFanAd(context: Context) {
        val nativeAd = NativeAd(
            context,
            context.resources.getString(R.string.fan_native_ad_id)
        )
        // Set a listener to get notified on changes or when the user interact with the ad.
        val nativeListener: NativeAdListener = object : NativeAdListener {
            override fun onMediaDownloaded(ad: Ad) {
                // Native ad finished downloading all assets
            }

            override fun onError(ad: Ad, adError: AdError) {
                // Native ad failed to load
            }

            // The listener passes the outer nativeAd instance rather than the ad parameter, so the
            // view gets the object that holds the loaded assets.
            override fun onAdLoaded(ad: Ad) {
                mView?.showFanAd(nativeAd)
            }

            override fun onAdClicked(ad: Ad) {
                // Native ad clicked
            }

            override fun onLoggingImpression(ad: Ad) {
                // Native ad impression
            }
        }
        // This registers the device hash with AdSettings before the load, so requests from that
        // device are treated as test requests.
        AdSettings.addTestDevice("2f8a6aa5-78a8-4219-ba25-65abd88fc525")
        // Request an ad
        val adFanConfig = nativeAd.buildLoadAdConfig()
            .withAdListener(nativeListener)
            .build()
        // Loading is asynchronous; the result arrives later through nativeListener, not as a
        // return value.
        nativeAd.loadAd(adFanConfig)
    }

}
