/*
 * Fetches a contest's caption entries and runs follow and unfollow requests against the remote API
 * on background coroutines, then reports the results to the attached view on the main thread. It
 * also loads one native ad from whichever network Constants.ADS_FROM names. Each network method
 * builds a Gson JsonObject body, sends it through CaptionPlusClient and unwraps the reply with
 * ResponseHandler. Only after that does it switch to Dispatchers.Main to call mView. The view
 * comes from BaseMvpPresenterImpl and is always read with a safe call, so a view that is null when
 * a reply lands gets no callback.
 */
package fenvolor.com.captionplus.ui.activity.contestDetails.fragments.popularEntries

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
import fenvolor.com.captionplus.model.CaptionPojo
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.Prefs

/**
 * Holds no fields of its own, so every call starts independent work. GlobalScope jobs are tied to
 * no lifecycle, which is why each result path reaches the view only through mView?.
 */
class PopularEntriesPresenter : BaseMvpPresenterImpl<PopularEntriesContract.View>(),
        PopularEntriesContract.Presenter {

    /**
     * Builds a body such as {"offset":20,"sort_by":{"favourites":-1},"details":{"contest":"c1"}}
     * for offset 20 and contest c1, sends it to readCaption, and routes the reply to showEntries
     * when loadMore is false or to showMoreItem when it is true.
     */
    override fun loadEntries(context: Context, contestOId: String, offset: Int, loadMore: Boolean) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val jsonObject = JsonObject()
                val detailObject = JsonObject()

                jsonObject.addProperty("offset", offset)
                val sortby = JsonObject()
                sortby.addProperty("favourites", -1)
                jsonObject.add("sort_by", sortby)
                detailObject.addProperty("contest", contestOId)
                jsonObject.add("details", detailObject)

                val contestCoroutine = CaptionPlusClient.getInstance(context).readCaption(jsonObject)
                val pojo = ResponseHandler(contestCoroutine).handleResponse(context)

                GlobalScope.launch(Dispatchers.Main) {
                    // A null pojo and a pojo whose success is false are treated alike: both lead
                    // to showNoItem.
                    if(pojo?.success == true) {
                        if (!loadMore) {
                            mView?.showEntries(pojo.captionData)
                        } else {
                            mView?.showMoreItem(pojo.captionData)
                        }
                    }else {
                        mView?.showNoItem()
                    }
                }

            }catch (ex : NetworkException) {
                // A NetworkException only shows its message as a toast and makes no view call,
                // while any other exception is printed and then triggers showNoItem on the main
                // thread.
                CustomToast.getInstance().setCustomToast(context, ex.localizedMessage)
            }catch (e: Exception) {
                e.printStackTrace()
                GlobalScope.launch(Dispatchers.Main) { mView?.showNoItem() }
            }
        }
    }

    /**
     * Uses the same body as loadEntries, with the offset, sort_by favourites and details contest
     * keys, but reads from one of two complete-caption endpoints chosen by the stored plan type.
     */
    override fun loadCompleteCaptionEntries(context: Context,contestOId: String, offset: Int, loadMore: Boolean) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val jsonObject = JsonObject()
                val detailObject = JsonObject()

                jsonObject.addProperty("offset", offset)
                val sortby = JsonObject()
                sortby.addProperty("favourites", -1)
                jsonObject.add("sort_by", sortby)
                detailObject.addProperty("contest", contestOId)
                jsonObject.add("details", detailObject)

                // The "all" plan reads from the ad-free endpoint
                if(!Prefs.getString("planType").contentEquals("all")) {
                    // Taken for every plan type that is not exactly "all". contentEquals compares
                    // case-sensitively, so "All" also takes this branch.
                    val contestCoroutine = CaptionPlusClient.getInstance(context).readContestCompleteCaption(jsonObject)
                    val pojo = ResponseHandler(contestCoroutine).handleResponse(context)

                    GlobalScope.launch(Dispatchers.Main) {
                        if (pojo?.success == true) {
                            if (!loadMore) {
                                mView?.showEntries(pojo.captionData)
                            } else {
                                mView?.showMoreItem(pojo.captionData)
                            }
                        } else {
                            mView?.showNoItem()
                        }
                    }
                }else {

                    // Apart from the endpoint called, this branch handles the reply exactly like
                    // the one above: showEntries or showMoreItem on success, showNoItem otherwise.
                    val contestCoroutine = CaptionPlusClient.getInstance(context).readContestCompleteCaption_AdFree(jsonObject)
                    val pojo = ResponseHandler(contestCoroutine).handleResponse(context)

                    GlobalScope.launch(Dispatchers.Main) {
                        if (pojo?.success == true) {
                            if (!loadMore) {
                                mView?.showEntries(pojo.captionData)
                            } else {
                                mView?.showMoreItem(pojo.captionData)
                            }
                        } else {
                            mView?.showNoItem()
                        }
                    }
                }

            }catch (ex : NetworkException) {
                CustomToast.getInstance().setCustomToast(context, ex.localizedMessage)
            }catch (e: Exception) {
                e.printStackTrace()
                GlobalScope.launch(Dispatchers.Main) { mView?.showNoItem() }
            }
        }
    }

    /**
     * The when has no else branch, so an ADS_FROM value other than exactly "admob" or "fan" loads
     * no ad at all.
     */
    override fun loadAd(context: Context) {
        when {
            Constants.ADS_FROM == "admob" -> loadAdmobAd(context)
            Constants.ADS_FROM == "fan" -> loadFanAd(context)
        }
    }

    /**
     * Requests a native ad with the unit id from Constants.getNativeAdId. Each native ad the
     * loader delivers goes straight to showAdmobAd.
     */
    override fun loadAdmobAd(context: Context) {
        val builder = AdLoader.Builder(context, Constants.getNativeAdId(context))
                .forNativeAd { nativeAd ->
                    mView?.showAdmobAd(nativeAd)
                }

        val videoOptions = VideoOptions.Builder()
                .setStartMuted(true)
                .build()

        // Video ads start muted, media is requested in landscape ratio, and the AdChoices icon is
        // placed in the top-right corner.
        val adOptions = NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                .build()

        builder.withNativeAdOptions(adOptions)

        val adLoader = builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(errorCode: LoadAdError) {
            }
        }).build()

        // Nothing is requested until this call. The options and listener must already be on the
        // builder before build(), because they are fixed into the loader at that point.
        adLoader.loadAd(AdRequest.Builder().build())
    }

    override fun loadFanAd(context: Context) {
        // The unit id comes from the string resource fan_native_ad_id. The listener below captures
        // this same NativeAd instance, and that instance is what reaches the view.
        val nativeAd = com.facebook.ads.NativeAd(context, context.resources.getString(R.string.fan_native_ad_id))
        val listener = object : NativeAdListener {
            override fun onMediaDownloaded(p0: Ad?) {

            }

            override fun onError(p0: Ad?, p1: AdError?) {
            }

            // Only a successful load reaches the view, through showFanAd. The other callbacks make
            // no view call.
            override fun onAdLoaded(p0: Ad?) {
                mView?.showFanAd(nativeAd)
            }

            override fun onLoggingImpression(p0: Ad?) {
            }

            override fun onAdClicked(p0: Ad?) {
            }

        }

        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH")
        // The listener takes effect only because it is attached through the load config passed to
        // loadAd.
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(listener).build())
    }

    /**
     * Sends a follow request in which user_Oid becomes follower_oid and the follower_oid parameter
     * becomes followed_oid. The body also carries listing fields: approved public status,
     * updated_at sort, ugc contributor, Hindi and English languages, and an offset sent as a
     * string rather than the number used by loadEntries.
     */
    override fun createFollower(context: Context, user_Oid : String, follower_oid: String, offset: Int) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val jsonObject = JsonObject()
                val detailObject = JsonObject()
                detailObject.addProperty("status", "approved")
                detailObject.addProperty("permission", "public")
                val sortby = JsonObject()
                sortby.addProperty("updated_at", -1)
                jsonObject.add("sort_by", sortby)
                jsonObject.addProperty("contributed_by", "ugc")
                jsonObject.addProperty("lang", "Hindi,English")
                jsonObject.add("details", detailObject)
                jsonObject.addProperty("offset", offset.toString())
                AppDataBase.getAppDatabase(context).captionDao().getUserDetails()
                jsonObject.addProperty("follower_oid", user_Oid)
                jsonObject.addProperty("followed_oid", follower_oid)

                val contestCoroutine = CaptionPlusClient.getInstance(context).createFollower(jsonObject)
                val pojo = ResponseHandler(contestCoroutine).handleResponse(context)

                // On success the returned captionData goes to showEntries before the confirmation
                // toast. Exceptions other than NetworkException are only printed, so the view gets
                // no call in that case.
                GlobalScope.launch(Dispatchers.Main) {
                    if (pojo?.success == true) {
                        mView?.showEntries(pojo.captionData)
                        CustomToast.getInstance().setCustomToast(context, "Follower Created")
                    } else {
                        // The toast shows the server message when a response arrives without
                        // success.
                        pojo?.let { CustomToast.getInstance().setCustomToast(context, it.message) }
                        mView?.showNoItem()
                    }
                }

            }catch (ex: NetworkException) {
                CustomToast.getInstance().setCustomToast(context, ex.localizedMessage)
            }catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Builds the same body as createFollower, with id as followed_oid, but sends it to the
     * deleteFollower endpoint.
     */
    override fun deleteFollower(context: Context, user_Oid: String, id: String, offset: Int) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val jsonObject = JsonObject()
                val detailObject = JsonObject()
                detailObject.addProperty("status", "approved")
                detailObject.addProperty("permission", "public")
                val sortby = JsonObject()
                sortby.addProperty("updated_at", -1)
                jsonObject.add("sort_by", sortby)
                jsonObject.addProperty("contributed_by", "ugc")
                jsonObject.addProperty("lang", "Hindi,English")
                jsonObject.add("details", detailObject)
                jsonObject.addProperty("offset", offset.toString())
                AppDataBase.getAppDatabase(context).captionDao().getUserDetails()
                jsonObject.addProperty("follower_oid", user_Oid)
                jsonObject.addProperty("followed_oid", id)

                val contestCoroutine = CaptionPlusClient.getInstance(context).deleteFollower(jsonObject)
                val pojo = ResponseHandler(contestCoroutine).handleResponse(context)

                // Mirrors createFollower's result handling: showEntries plus a confirmation toast
                // on success, or the server message and showNoItem otherwise.
                GlobalScope.launch(Dispatchers.Main) {
                    if (pojo?.success == true) {
                        mView?.showEntries(pojo.captionData)
                        CustomToast.getInstance().setCustomToast(context, "UnFollowed Successfully.")
                    } else {
                        pojo?.let { CustomToast.getInstance().setCustomToast(context, it.message) }
                        mView?.showNoItem()
                    }
                }

            }catch (ex: NetworkException) {
                CustomToast.getInstance().setCustomToast(context, ex.localizedMessage)
            }catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
