/*
 * Builds JSON request bodies for the caption screen's server calls, passes the results to the
 * attached view, and loads native ads. Each network method starts a coroutine on the IO dispatcher
 * and wraps its filters in a nested "details" object. It then calls a CaptionPlusClient method and
 * runs the result through ResponseHandler before forwarding successful data to mView. A
 * NetworkException is handled on its own path, while any other exception is only printed.
 * Languages are cached in the shared Constants.languageList, and the ad network is chosen by
 * Constants.ADS_FROM.
 */
package fenvolor.com.captionplus.ui.activity.caption

import android.app.Activity
import android.content.Context
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSettings
import com.facebook.ads.NativeAdListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.gson.JsonObject
import java.util.Arrays
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.customView.CustomSnackbar
import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.data.remote.NetworkException
import fenvolor.com.captionplus.data.remote.ResponseHandler
import fenvolor.com.captionplus.model.AppliedFilters
import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.Prefs

/**
 * mView comes from BaseMvpPresenterImpl and is read with ?. everywhere, so when no view is
 * attached the results are dropped without an error.
 */
class CaptionPresenter : BaseMvpPresenterImpl<CaptionContract.View>(), CaptionContract.Presenter {
    /**
     * Requests subcategories for every country under one category oid; a null or unsuccessful
     * response ends silently, with no call to the view.
     */
    override fun loadSubCategories(
        categoryOid: String, context: CaptionActivity
    ) {
        // GlobalScope ties the request to no lifecycle, so it runs to completion even if the
        // activity goes away.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val body = JsonObject()
                val details = JsonObject()

                details.addProperty("country", "all")
                details.addProperty("category", categoryOid)

                body.add("details", details)

                val res = CaptionPlusClient.getInstance(context).readCaptionSubcategories(body)

                val response = ResponseHandler(res).handleResponse(context)

                if (response != null) {
                    if (response.success) {
                        // The coroutine runs on an IO thread, so the view update is posted to the
                        // activity's main thread.
                        context.runOnUiThread {
                            mView?.showSubcategories(response.subcategoryData)

                        }
                    }

                }
            } catch (e: NetworkException) {
                // A network failure shows its message as a toast; other exceptions are only
                // printed.
                CustomToast.getInstance()
                    .setCustomToast(context, e.localizedMessage)
            } catch (t: Exception) {
                t.printStackTrace()
            }
        }

    }

    /**
     * Fetches approved public captions of one category page by page; offset selects the page, and
     * loadMore decides whether the list is replaced or appended to.
     */
    override fun loadCaptions(
        context: CaptionActivity,
        categoryName: String,
        appliedFilters: List<AppliedFilters>,
        offset: Int,
        loadMore: Boolean
    ) {

        GlobalScope.launch(Dispatchers.IO) {
            try {
                val body = JsonObject()
                val details = JsonObject()

                details.addProperty("category_name", categoryName)
                details.addProperty(
                    "status", "approved"
                )
                details.addProperty(
                    "permission", "public"
                )

                // sort_by, contributed_by and lang go at the top level; every other filter goes into details
                for (i in appliedFilters.indices) {
                    if (appliedFilters[i].filterKey == "sort_by" || appliedFilters[i].filterKey == "contributed_by" || appliedFilters[i].filterKey == "lang") {
                        // A sort_by filter's value becomes a key with -1, so a filter with value
                        // "updated_at" yields {"sort_by":{"updated_at":-1}}.
                        if (appliedFilters[i].filterKey == "sort_by"){
                            val sortBy = JsonObject()
                            sortBy.addProperty(appliedFilters[i].filterValue,-1)
                            body.add(appliedFilters[i].filterKey,sortBy)
                        }else{
                            // contributed_by and lang are copied as plain strings, for example
                            // "lang":"Hindi".
                            body.addProperty(
                                appliedFilters[i].filterKey,
                                appliedFilters[i].filterValue
                            )

                        }

                    } else {
                        // Any other key, such as a hypothetical "mood" filter, lands inside
                        // details next to status and permission.
                        details.addProperty(
                            appliedFilters[i].filterKey,
                            appliedFilters[i].filterValue
                        )

                    }
                }

                body.add("details", details)
                // The offset is sent as text, so 20 becomes "20".
                body.addProperty("offset", offset.toString())

                // If the stored user record can't be read, the exception is printed and the
                // request goes out without user_oid.
                try {
                    body.addProperty(
                        "user_oid",
                        AppDataBase.getAppDatabase(context)
                            .captionDao().userDetails.id
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Any planType other than exactly "all" uses readCaption; "all" switches to
                // readCaption_AdFree with the same body.
                val res = if (!Prefs.getString("planType").contentEquals("all")) {
                    CaptionPlusClient.getInstance(context).readCaption(body)
                } else {
                    CaptionPlusClient.getInstance(
                        context
                    ).readCaption_AdFree(
                        body
                    )
                }
                val response =
                    ResponseHandler(
                        res
                    ).handleResponse(context)

                // Unlike the subcategory call, a null or unsuccessful response still reaches the
                // view as noItemFound.
                context.runOnUiThread {
                    if (response != null && response.success) {
                        if (!loadMore) {

                            mView?.showCaptions(response.captionData)
                        } else {
                            mView?.updateList(response.captionData)

                        }

                    } else {
                        mView?.noItemFound()
                    }
                }

            } catch (e: NetworkException) {
                // Here a network failure is reported through the view's noInternet rather than a
                // toast.
                mView?.noInternet()
            } catch (t: Exception) {
                t.printStackTrace()

            }
        }

    }

    /**
     * Fills the shared language list once per process with approved languages; later calls return
     * at once.
     */
    override fun loadLanguages(context: Context) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // Skips the request as soon as the list holds any entry.
                if (Constants.languageList.isNotEmpty()) return@launch

                val body = JsonObject()
                val details = JsonObject()

                details.addProperty("lang_status", "approved")

                body.add("details", details)

                val res = CaptionPlusClient.getInstance(context).readLanguages(body)

                val response = ResponseHandler(res).handleResponse(context)

                if (response != null) {
                    if (response.success) {
                        // addAll appends, so the list is checked again under a lock to stop it from
                        // being filled twice.
                        synchronized(Constants.languageList) {
                            if (Constants.languageList.isEmpty()) Constants.languageList.addAll(response.langData)
                        }

                    }

                }

            } catch (e: NetworkException) {
                CustomToast.getInstance()
                    .setCustomToast(context, e.localizedMessage)
            } catch (t: Exception) {
                t.printStackTrace()
            }
        }
    }

    /**
     * Follows a user and refreshes the feed in one request. The body repeats a fixed feed query
     * (newest first, contributed_by "ugc", lang "Hindi,English"). user_Oid is sent as follower_oid
     * and the follower_oid parameter as followed_oid.
     */
    override fun createFollower(
        context: Activity, user_Oid: String, follower_oid: String, offset: Int, followedUserName: String
    ) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val body = JsonObject()
                val details = JsonObject()


                details.addProperty("status", "approved")
                details.addProperty("permission", "public")

                val sortBy = JsonObject()
                sortBy.addProperty("updated_at", -1)



                body.add("sort_by", sortBy)
                body.addProperty("contributed_by", "ugc")
                body.addProperty("lang", "Hindi,English")
                body.add("details", details)

                body.addProperty("offset", offset.toString())


                val userDetails = AppDataBase.getAppDatabase(context).captionDao().userDetails
                body.addProperty("follower_oid", user_Oid)
                body.addProperty("followed_oid", follower_oid)

                val response = CaptionPlusClient.getInstance(context).createFollower(body)

                val createFollower = ResponseHandler(response).handleResponse(context)

                if (createFollower != null && createFollower.success) {

                    // On success the returned captions replace the list, and a snackbar points to
                    // the followed profile, with "@" removed from the name, so "@name" becomes
                    // "name".
                    context.runOnUiThread {
                        mView?.showCaptions(createFollower.captionData)
                        CustomSnackbar.openFollowingProfilesToViewTheirContribution(
                            followedUserName.replace("@",""),follower_oid,context
                        )
                    }

                } else {
                    // The server's message is toasted only when a response came back; noItemFound
                    // is called in both failure cases.
                    if (createFollower != null) CustomToast.getInstance().setCustomToast(context, createFollower.message)

                    mView?.noItemFound()
                }

            } catch (e: NetworkException) {
                CustomToast.getInstance()
                    .setCustomToast(context, e.localizedMessage)
            } catch (t: Exception) {
                t.printStackTrace()
            }
        }
    }

    /**
     * Mirrors createFollower against the unfollow endpoint, with id sent as followed_oid and the
     * same fixed feed query in the body.
     */
    override fun deleteFollower(context: Context, user_Oid: String, id: String, offset: Int) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val body = JsonObject()
                val details = JsonObject()


                details.addProperty("status", "approved")
                details.addProperty("permission", "public")

                val sortBy = JsonObject()
                sortBy.addProperty("updated_at", -1)



                body.add("sort_by", sortBy)
                body.addProperty("contributed_by", "ugc")
                body.addProperty("lang", "Hindi,English")
                body.add("details", details)

                body.addProperty("offset", offset.toString())


                val userDetails = AppDataBase.getAppDatabase(context).captionDao().userDetails
                body.addProperty("follower_oid", user_Oid)
                body.addProperty("followed_oid", id)

                val response = CaptionPlusClient.getInstance(context).deleteFollower(body)

                val deleteFollower = ResponseHandler(response).handleResponse(context)

                if (deleteFollower != null && deleteFollower.success) {

                    mView?.showCaptions(deleteFollower.captionData)

                    // On success a fixed confirmation toast follows the refreshed list.
                    CustomToast.getInstance().setCustomToast(context, "UnFollowed Successfully.")


                } else {
                    if (deleteFollower != null) CustomToast.getInstance().setCustomToast(context, deleteFollower.message)

                    mView?.noItemFound()

                }
            } catch (e: NetworkException) {
                CustomToast.getInstance()
                    .setCustomToast(context, e.localizedMessage)
            } catch (t: Exception) {
                t.printStackTrace()
            }
        }
    }

    /**
     * Picks the ad network from a constant; any value other than "admob" or "fan" loads no ad.
     */
    override fun loadAd(context: Context) {
        when (Constants.ADS_FROM) {
            "admob" -> loadAdmobAd(context)
            "fan" -> loadFanAd(context)
        }
    }

    /**
     * Requests one AdMob native ad and hands it to the view through the forNativeAd callback once
     * it loads.
     */
    override fun loadAdmobAd(context: Context) {


        val builder = AdLoader.Builder(context, Constants.getNativeAdId(context)).forNativeAd { unifiedNativeAd ->
            mView?.showAdmobAd(unifiedNativeAd)
        }

        // Video ads start muted and are shown with landscape media, with the AdChoices icon in the
        // top right corner.
        val videoOptions = VideoOptions.Builder().setStartMuted(true).build()

        builder.withNativeAdOptions(
            NativeAdOptions.Builder()
                .setVideoOptions(videoOptions).setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT).build()
        )

        // A load failure is ignored, so the view simply gets no ad and nothing retries.
        val adLoader = builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            }
        }).build()

        val testDeviceIds = Arrays.asList("6BCBF8D3AC2E474D9444EA92CF597BD2")
        RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds)

        // The load starts here with a default request; the result arrives asynchronously through
        // the callbacks set above.
        adLoader.loadAd(AdRequest.Builder().build())
    }

    /**
     * Requests one Audience Network native ad; the listener captures nativeAd so the same instance
     * reaches the view once loaded.
     */
    override fun loadFanAd(context: Context) {
        val nativeAd =
            com.facebook.ads.NativeAd(context, context.resources.getString(R.string.fan_native_ad_id))

        val nativeAdListener = object : NativeAdListener {

            override fun onAdLoaded(p0: Ad?) {
                mView?.showFanAd(nativeAd)

            }

            override fun onAdClicked(p0: Ad?) {
            }

            override fun onLoggingImpression(p0: Ad?) {
            }

            override fun onMediaDownloaded(p0: Ad?) {

            }

            // Errors are ignored, so a failed load leaves the view without an ad.
            override fun onError(ad: Ad?, adError: AdError?) {
            }

        }
        // Registers a test device with Audience Network before the load starts.
        AdSettings.addTestDevice("2f8a6aa5-78a8-4219-ba25-65abd88fc525")


        // The listener is attached through the load config, and the request begins on this call.
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).build())


    }
}
