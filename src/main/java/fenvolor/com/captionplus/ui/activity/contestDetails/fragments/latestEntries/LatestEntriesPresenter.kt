/*
 * Presenter for a contest's latest-entries screen that loads caption entries, follows or unfollows
 * users, and fetches native ads for its view. Each network method builds a Gson JSON request body
 * on Dispatchers.IO in GlobalScope and sends it through CaptionPlusClient. The reply is passed to
 * ResponseHandler, and the coroutine then switches to Dispatchers.Main to update the view. The
 * only shared state is mView from BaseMvpPresenterImpl, and every view call goes through a safe
 * call. Coroutines are not tied to the view's lifecycle, so a reply arriving after mView becomes
 * null updates nothing.
 */
package fenvolor.com.captionplus.ui.activity.contestDetails.fragments.latestEntries

import android.content.Context

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSettings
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
import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.data.remote.NetworkException
import fenvolor.com.captionplus.data.remote.ResponseHandler
import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.Prefs

class LatestEntriesPresenter: BaseMvpPresenterImpl<LatestEntriesContract.View>(), LatestEntriesContract.Presenter {

    /**
     * Requests one page of a contest's entries, newest first. For offset 20 and contest "c1" the
     * body is {"offset":20,"sort_by":{"created_at":-1},"details":{"contest":"c1"}}.
     */
    override fun loadEntries(
        context: Context,
        contestOId: String,
        offset: Int,
        loadMore: Boolean
    ) {
        // The blocking client call runs on IO, and view updates are later posted to Main.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val json = JsonObject()
                val details = JsonObject()
                json.addProperty("offset", offset)
                val sortBy = JsonObject()
                // A value of -1 orders by creation time in descending order, so the newest entries
                // come first.
                sortBy.addProperty("created_at", -1)
                json.add("sort_by", sortBy)
                details.addProperty("contest", contestOId)
                json.add("details", details)
                val response = CaptionPlusClient.getInstance(context).readCaption(json)
                // A null result is treated the same as a reply whose success flag is false.
                val pojo = ResponseHandler(response).handleResponse(context)
                // View methods touch UI, so they are called on the main dispatcher.
                GlobalScope.launch(Dispatchers.Main) {
                    if (pojo != null && pojo.success) {
                        // The first page (loadMore false) goes to showEntries, and later pages go
                        // to showMoreItem.
                        if (!loadMore)
                            mView?.showEntries(pojo.captionData)
                        else
                            mView?.showMoreItem(pojo.captionData)
                    } else {
                        // Both a null reply and an unsuccessful reply end in the empty state.
                        mView?.showNoItem()
                    }
                }
            } catch (e: NetworkException) {
                // A NetworkException only shows a toast, so showNoItem is not called and the view
                // keeps what it already shows.
                CustomToast.getInstance().setCustomToast(context, e.localizedMessage)
            } catch (e: Exception) {
                e.printStackTrace()
                // Any other failure is logged, and the empty state is then posted to the main
                // thread.
                GlobalScope.launch(Dispatchers.Main) { mView?.showNoItem() }
            }
        }
    }

    /**
     * Builds the same body as loadEntries and dispatches the result the same way. Only the
     * endpoint differs.
     */
    override fun loadCompleteCaptionEntries(
        context: Context,
        contestOId: String,
        offset: Int,
        loadMore: Boolean
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val json = JsonObject()
                val details = JsonObject()
                json.addProperty("offset", offset)
                val sortBy = JsonObject()
                sortBy.addProperty("created_at", -1)
                json.add("sort_by", sortBy)
                details.addProperty("contest", contestOId)
                json.add("details", details)
                // If the saved "planType" is "all", the ad-free endpoint is used. Any other value
                // uses the regular complete-caption endpoint.
                val response = if (!Prefs.getString("planType").contentEquals("all"))  CaptionPlusClient.getInstance(context).readContestCompleteCaption(json) else CaptionPlusClient.getInstance(context).readContestCompleteCaption_AdFree(json)
                val pojo = ResponseHandler(response).handleResponse(context)
                GlobalScope.launch(Dispatchers.Main) {
                    if (pojo != null && pojo.success) {
                        if (!loadMore)
                            mView?.showEntries(pojo.captionData)
                        else
                            mView?.showMoreItem(pojo.captionData)
                    } else {
                        mView?.showNoItem()
                    }
                }
            } catch (e: NetworkException) {
                CustomToast.getInstance().setCustomToast(context, e.localizedMessage)
            } catch (e: Exception) {
                e.printStackTrace()
                GlobalScope.launch(Dispatchers.Main) { mView?.showNoItem() }
            }
        }
    }

    /**
     * Constants.ADS_FROM picks the ad network. A value other than "admob" or "fan" loads no ad.
     */
    override fun loadAd(context: Context) {
        when(Constants.ADS_FROM){
            "admob" -> loadAdmobAd(context)
            "fan" -> loadFanAd(context)
        }
    }

    override fun loadAdmobAd(context: Context) {
        // The native ad unit id comes from Constants.getNativeAdId. Each loaded ad is handed
        // straight to the view.
        val builder = AdLoader.Builder(context, Constants.getNativeAdId(context))
            .forNativeAd { nativeAd ->
                // Show the ad.
                mView?.showAdmobAd(nativeAd)
            }
        // for enable video ads in native ads
        val videoOptions = VideoOptions.Builder().setStartMuted(true).build()
        // Video in the ad starts muted, the media view uses a landscape aspect ratio, and the
        // AdChoices icon sits in the top right corner.
        val adOptions = NativeAdOptions.Builder()
            .setVideoOptions(videoOptions)
            .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
            .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
            .build()

        // These options must be set on the builder before build() for the loader to use them.
        builder.withNativeAdOptions(adOptions)
        // The failure callback is empty, so a failed load makes no view call.
        val adLoader = builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(errorCode: LoadAdError) {
            }
        }).build()
        // Each call to this method builds a new loader and sends one ad request.
        adLoader.loadAd(AdRequest.Builder().build())
    }

    override fun loadFanAd(context: Context) {
        // The ad placement id is read from a string resource.
        val nativeAd = com.facebook.ads.NativeAd(context, context.resources.getString(R.string.fan_native_ad_id))
        val nativeAdListener: NativeAdListener = object : NativeAdListener {
            override fun onMediaDownloaded(ad: Ad?) {
                // Native ad finished downloading all assets
            }

            override fun onError(ad: Ad?, adError: AdError?) {
                // Native ad failed to load
            }

            // Only onAdLoaded reaches the view. It passes the outer nativeAd instance, not the
            // callback's ad argument.
            override fun onAdLoaded(ad: Ad?) {
                // Native ad is loaded and ready to be displayed
                mView?.showFanAd(nativeAd)
            }

            override fun onAdClicked(ad: Ad?) {
                // Native ad clicked
            }

            override fun onLoggingImpression(ad: Ad?) {
                // Native ad impression
            }
        }

        // add a test device id to list to allow fan ad
        AdSettings.addTestDevice("2f8a6aa5-78a8-4219-ba25-65abd88fc525")

        // Request an ad
        nativeAd.loadAd(
            nativeAd.buildLoadAdConfig()
                .withAdListener(nativeAdListener)
                .build()
        )
    }

    /**
     * Sends a follow request. The user_Oid parameter is sent as "follower_oid", and the parameter
     * named follower_oid is sent as "followed_oid".
     */
    override fun createFollower(
        context: Context,
        user_Oid: String,
        follower_oid: String,
        offset: Int
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val json = JsonObject()
                val details = JsonObject()
                // The body also carries listing fields: status, permission, sort by updated_at
                // descending, contributed_by and lang.
                details.addProperty("status", "approved")
                details.addProperty("permission", "public")
                val sortBy = JsonObject()
                sortBy.addProperty("updated_at", -1)
                json.add("sort_by", sortBy)
                json.addProperty("contributed_by", "ugc")
                json.addProperty("lang", "Hindi,English")
                json.add("details", details)
                // The offset is sent as a string here, for example "20". The entry loaders send it
                // as the number 20.
                json.addProperty("offset", offset.toString())
                AppDataBase.getAppDatabase(context).captionDao().getUserDetails()
                json.addProperty("follower_oid", user_Oid)
                json.addProperty("followed_oid", follower_oid)
                val response =
                    CaptionPlusClient.getInstance(context).createFollower(json)
                val pojo = ResponseHandler(response).handleResponse(context)
                GlobalScope.launch(Dispatchers.Main) {
                    // On success the view gets the reply's captionData through showEntries, and
                    // then a confirmation toast is shown.
                    if (pojo != null && pojo.success) {
                        mView?.showEntries(pojo.captionData)
                        CustomToast.getInstance().setCustomToast(
                            context,
                            "Follower Created"
                        )
                    } else {
                        // The server message is shown only when a reply object exists. The empty
                        // state is shown in either case.
                        if (pojo != null)
                            CustomToast.getInstance().setCustomToast(
                                context,
                                pojo.message
                            )
                        mView?.showNoItem()
                    }
                }
            } catch (e: NetworkException) {
                // A network failure only shows a toast and makes no view update.
                CustomToast.getInstance().setCustomToast(context, e.localizedMessage)
            } catch (e: Exception) {
                // Other failures are only logged, so unlike the entry loaders the view is not
                // switched to the empty state.
                e.printStackTrace()
            }
        }
    }

    /**
     * Sends an unfollow request with the same body shape as createFollower. Here id is sent as
     * "followed_oid" to the delete endpoint.
     */
    override fun deleteFollower(
        context: Context,
        user_Oid: String,
        id: String,
        offset: Int
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val json = JsonObject()
                val details = JsonObject()
                details.addProperty("status", "approved")
                details.addProperty("permission", "public")
                val sortBy = JsonObject()
                sortBy.addProperty("updated_at", -1)
                json.add("sort_by", sortBy)
                json.addProperty("contributed_by", "ugc")
                json.addProperty("lang", "Hindi,English")
                json.add("details", details)
                json.addProperty("offset", offset.toString())
                AppDataBase.getAppDatabase(context).captionDao().getUserDetails()
                json.addProperty("follower_oid", user_Oid)
                json.addProperty("followed_oid", id)
                val response =
                    CaptionPlusClient.getInstance(context).deleteFollower(json)
                val pojo = ResponseHandler(response).handleResponse(context)
                GlobalScope.launch(Dispatchers.Main) {
                    // On success the view gets the reply's captionData, and then a confirmation
                    // toast is shown.
                    if (pojo != null && pojo.success) {
                        mView?.showEntries(pojo.captionData)
                        CustomToast.getInstance().setCustomToast(
                            context,
                            "UnFollowed Successfully."
                        )
                    } else {
                        // When the reply exists its message is shown, and the empty state follows
                        // whether or not a reply came back.
                        if (pojo != null)
                            CustomToast.getInstance().setCustomToast(
                                context,
                                pojo.message
                            )
                        mView?.showNoItem()
                    }
                }
            } catch (e: NetworkException) {
                // A network failure shows a toast without touching the view, and other exceptions
                // are only logged.
                CustomToast.getInstance().setCustomToast(context, e.localizedMessage)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
