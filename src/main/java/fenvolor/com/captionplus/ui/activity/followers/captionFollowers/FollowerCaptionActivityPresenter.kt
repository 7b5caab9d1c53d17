/*
 * Implements the follower caption presenter. Each network call runs in a GlobalScope coroutine on
 * the IO dispatcher and builds a Gson JsonObject request. The request goes through
 * CaptionPlusClient, and ResponseHandler turns the reply into a result object or a
 * NetworkException. Outcomes reach the attached view through mView, which may be null. View
 * callbacks are invoked on the IO thread that made the request. Ad loading picks AdMob or Facebook
 * Audience Network from Constants.ADS_FROM.
 */
package fenvolor.com.captionplus.ui.activity.followers.captionFollowers

import android.content.Context

import androidx.fragment.app.FragmentActivity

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
import fenvolor.com.captionplus.model.AppliedFilters
import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.Prefs

class FollowerCaptionActivityPresenter :
    BaseMvpPresenterImpl<FollowerCaptionActivityContract.View>(),
    FollowerCaptionActivityContract.Presenter {

    override fun loadCaptions(
        context: Context,
        categoryName: String,
        appliedFilters: List<AppliedFilters>,
        offset: Int,
        loadMore: Boolean,
        follow_following_Id: String
    ) {
        // The coroutine is not tied to any lifecycle, so it keeps running after the screen goes
        // away, and mView?.… then silently does nothing.
        GlobalScope.launch(Dispatchers.IO) {

            try {

                val params = JsonObject()

                val details = JsonObject()

                // These two entries are written before the filter loop, so a filter whose key is
                // status or permission replaces them.
                details.addProperty("status", "approved")
                details.addProperty("permission", "public")
                // Filters are routed by key. Example: [(sort_by, updated_at), (category, love),
                // (lang, English)] gives top-level sort_by {updated_at: -1} and lang English,
                // while category love goes inside details. A contributed_by filter is placed at
                // the top level but is overwritten below.
                for (i in appliedFilters.indices) {
                    if (appliedFilters[i].filterKey != "sort_by" && appliedFilters[i].filterKey != "contributed_by" && appliedFilters[i].filterKey != "lang") {
                        details.addProperty(appliedFilters[i].filterKey, appliedFilters[i].filterValue)
                    } else if (appliedFilters[i].filterKey == "sort_by") {
                        val sortBy = JsonObject()
                        sortBy.addProperty(appliedFilters[i].filterValue, -1)
                        params.add(appliedFilters[i].filterKey, sortBy)
                    } else {
                        params.addProperty(appliedFilters[i].filterKey, appliedFilters[i].filterValue)
                    }
                }

                params.add("details", details)
                params.addProperty("offset", offset.toString())
                // Gson's addProperty replaces an existing member, so any contributed_by value
                // copied from the filters becomes individual here.
                params.addProperty("contributed_by", "individual")
                params.addProperty("contributor_uid", follow_following_Id)

                // The user id comes from the local database. If that lookup throws, the error is
                // only printed and the request goes out without user_oid.
                try {
                    params.addProperty(
                        "user_oid",
                        AppDataBase.getAppDatabase(context).captionDao().userDetails.id
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                val client = CaptionPlusClient.getInstance(context)
                val service =  client.readFollowerCaption(params)
                // handleResponse may throw NetworkException. That is caught below and shown as a
                // toast; any other exception is only printed.
                val captionPojo = ResponseHandler(service).handleResponse(context)

                if (captionPojo != null && captionPojo.success) {
                    // A null result or success false is reported as noItemFound, even when the
                    // server did reply.
                    if (!loadMore) mView?.showFollowersCaptionList(captionPojo.captionData)
                    else mView?.updateList(captionPojo.captionData)
                } else {
                    mView?.noItemFound()
                }

            } catch (ne: NetworkException) {
                CustomToast.getInstance().setCustomToast(context, ne.localizedMessage)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    override fun loadAd(context: Context) {
        // Only the values admob and fan trigger a load; any other value loads no ad.
        when (Constants.ADS_FROM) {
            "admob" -> {
                loadAdmobAd(context)
            }
            "fan" -> {
                loadFanAd(context)
            }
        }
    }

    override fun loadAdmobAd(context: Context) {


        val builder: AdLoader.Builder = AdLoader.Builder(
            context,
            Constants.getNativeAdId(context)
        )

        // This callback fires once for each native ad that loads, so showAdmobAd can be called
        // several times per request.
        builder.forNativeAd { unifiedNativeAd ->
            mView?.showAdmobAd(unifiedNativeAd)
        }

        val videoOptions = VideoOptions.Builder()
            .setStartMuted(true)
            .build()

        val adOptions = NativeAdOptions.Builder()
            .setVideoOptions(videoOptions)
            .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
            .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
            .build()

        builder.withNativeAdOptions(adOptions)

        val adLoader: AdLoader = builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {

            }
        }).build()

        // The second argument asks for up to five native ads from this one request.
        adLoader.loadAds(AdRequest.Builder().build(), 5)


    }

    override fun loadFanAd(context: Context) {
        // The ad unit id is read from string resources. This object is captured by the listener
        // and handed to the view once it loads.
        val nativeAd = com.facebook.ads.NativeAd(
            context,
            context.resources.getString(R.string.fan_native_ad_id)
        )

        val nativeAdListener: NativeAdListener = object : NativeAdListener {
            override fun onMediaDownloaded(ad: Ad) {
                // Native ad finished downloading all assets
            }

            override fun onError(
                ad: Ad,
                error: AdError
            ) {
                // Native ad failed to load
            }

            // The view receives the same NativeAd instance created above, not the Ad parameter.
            override fun onAdLoaded(ad: Ad) {
                // Native ad is loaded and ready to be displayed
                mView?.showFanAd(nativeAd)
            }

            override fun onAdClicked(ad: Ad) {
                // Native ad clicked
            }

            override fun onLoggingImpression(ad: Ad) {
                // Native ad impression
            }
        }
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).build())
    }


   override fun deleteFollower(context: FragmentActivity, user_Oid: String, id: String, offset: Int) {


        // Posts an unfollow request on the IO dispatcher. It carries fixed listing fields plus the
        // follower and followed ids.
        GlobalScope.launch(Dispatchers.IO) {

            try {

                val params = JsonObject()

                val details = JsonObject()

                details.addProperty("status", "approved")
                details.addProperty("permission", "public")

                // Sorting is fixed to newest updated_at first (the -1 value). Unlike loadCaptions,
                // no caller filters are used here.
                val sort_by = JsonObject()
                sort_by.addProperty("updated_at", -1)
                params.add("sort_by", sort_by)

                params.addProperty("contributed_by", "ugc")
                params.addProperty("lang", "Hindi,English")


                params.add("details", details)
                params.addProperty("offset", offset.toString())

                AppDataBase.getAppDatabase(context).captionDao().userDetails

                // user_Oid is sent as the follower and id as the followed account.
                params.addProperty("follower_oid", user_Oid)
                params.addProperty("followed_oid", id)


                val client = CaptionPlusClient.getInstance(context)
                val service =  client.deleteFollower(params)
                val captionPojo = ResponseHandler(service).handleResponse(context)

                if (captionPojo != null && captionPojo.success) {
                    CustomToast.getInstance().setCustomToast(context,"UnFollowed Successfully.")
                    // The flag is stored before the activity closes, so another screen can read it
                    // afterwards. finishAfterTransition then ends the current activity.
                    Prefs.putBoolean(Constants.UNFOLLOWED_SUCCESSFULLY, true)
                    context.finishAfterTransition()

                } else {
                    // On failure, shows the server's message (a generic one without a reply) and reports no items.
                    CustomToast.getInstance().setCustomToast(context, captionPojo?.message ?: "Something went wrong")
                    mView?.noItemFound()
                }

            } catch (ne: NetworkException) {
                CustomToast.getInstance().setCustomToast(context, ne.localizedMessage)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }


    }


}
