/*
 * Fetches caption lists and follow or unfollow results from the remote client, and loads native
 * ads from one of two ad networks, handing everything to the attached view. Each network call runs
 * in a GlobalScope coroutine on Dispatchers.IO. The result is then sent back through a second
 * launch on Dispatchers.Main before any view method runs. Every view call goes through the
 * nullable mView with a safe call, so results that arrive while no view is attached are dropped
 * without error.
 */
package fenvolor.com.captionplus.ui.activity.search.fragment.caption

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
import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.data.remote.NetworkException
import fenvolor.com.captionplus.data.remote.ResponseHandler
import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.Prefs

class CaptionPresenter : BaseMvpPresenterImpl<CaptionContract.View>(), CaptionContract.Presenter {



    /**
     * The type argument picks the endpoint: "suggestion" or "search". Any other value launches
     * nothing, so the view gets no callback at all. The loadMore flag decides between replacing
     * the list with showCaptions and appending with updateList.
     */
    override fun loadCaptions(context: Context, searchTerm: String, offset: Int, loadMore: Boolean, type: String) {
        if (type == "suggestion"){
            GlobalScope.launch(Dispatchers.IO) {
                    try {
                        val response =  CaptionPlusClient.getInstance(context).suggestCaption(searchTerm,offset)
                        // A null result from ResponseHandler ends in the kotlin.run branch below,
                        // which reports noItemFound.
                        val captions = ResponseHandler(response).handleResponse(context)
                        GlobalScope.launch(Dispatchers.Main) {

                            captions?.let {
                                    // An empty caption list counts as a miss even when the call
                                    // succeeds. For example, a loadMore page at a high offset that
                                    // returns zero items calls noItemFound rather than updateList
                                    // with an empty list.
                                    if (it.success && captions.captionData.isNotEmpty()) {
                                        if (!loadMore) {
                                            mView?.showCaptions(it.captionData)
                                        } else {
                                            mView?.updateList(it.captionData)
                                        }
                                    } else {
                                        mView?.noItemFound()
                                    }
                                } ?: kotlin.run { mView?.noItemFound() }
                            }
                        } catch (e: NetworkException){
                            GlobalScope.launch(Dispatchers.Main){
                                mView?.noInternet()
                            }
                        }
                        catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
        }else if (type == "search"){
            GlobalScope.launch(Dispatchers.IO) {
                // This clears the stored suggestion preview image before each search request. It
                // runs on the IO coroutine, ahead of the network call.
                Prefs.putString(Constants.SUGGESTION_PREVIEW_IMAGE, "")
                try {
                    // Unlike the suggestion call, a search also sends the language the user
                    // selected in Config.
                    val response = CaptionPlusClient.getInstance(context)
                        .searchCaption(
                            searchTerm,
                            offset,
                            Config.getUserSelectedLang(context)
                        )
                    val captions =
                        ResponseHandler(response).handleResponse(context)
                    GlobalScope.launch(Dispatchers.Main) {
                        captions?.let {
                            if (it.success && captions.captionData.isNotEmpty()) {
                                if (!loadMore) {
                                    mView?.showCaptions(it.captionData)
                                } else {
                                    mView?.updateList(it.captionData)
                                }
                            } else {
                                mView?.noItemFound()
                            }
                        } ?: kotlin.run { mView?.noItemFound() }
                    }
                } catch (e: NetworkException){
                    GlobalScope.launch(Dispatchers.Main){
                        mView?.noInternet()
                    }
                }
                catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * The ADS_FROM constant chooses the ad network. A value other than "admob" or "fan" loads no
     * ad.
     */
    override fun loadAd(context: Context) {
      val ads_from = Constants.ADS_FROM
       if (ads_from == "admob")loadAdmobAd(context) else if(ads_from == "fan") loadFanAd(
           context
       )
    }
    /**
     * Every native ad the loader delivers is passed straight to showAdmobAd.
     */
    override fun loadAdmobAd(context: Context){
        val adLoader = AdLoader.Builder(context, Constants.getNativeAdId(context))
            .forNativeAd { nativeAd->
                mView?.showAdmobAd(nativeAd)
            }


        // Video creatives start muted. The options are built here and attached through
        // NativeAdOptions below.
        val videoOptions = VideoOptions.Builder()
        videoOptions.setStartMuted(true)

        // The options are applied to the same builder before build, so they take effect on
        // adLoader2.
        adLoader.withNativeAdOptions(
            NativeAdOptions.Builder()
                .setVideoOptions(videoOptions.build())
                .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                .build()
        )

        // The failure callback is empty, so a failed load leaves the view without any ad or
        // notice.
        val adLoader2 = adLoader.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(errorCode: LoadAdError) {}
        }).build()


        // Each call sends one ad request with a default AdRequest.
        adLoader2.loadAd(AdRequest.Builder().build())
    }

    override fun loadFanAd(context: Context) {
        // The placement id comes from the fan_native_ad_id string resource.
        val nativeAd = NativeAd(context,context.resources.getString(R.string.fan_native_ad_id))
        // Registers a device id as a test device with AdSettings before the load starts.
        AdSettings.addTestDevice("2f8a6aa5-78a8-4219-ba25-65abd88fc525")
        nativeAd.loadAd(
            nativeAd.buildLoadAdConfig().withAdListener(object : NativeAdListener {

                // The view receives the captured nativeAd instance, not the ad parameter. Only
                // this callback reaches the view, and the others are left empty.
                override fun onAdLoaded(ad: Ad?) {
                    mView?.showFanAd(nativeAd)
                }

                override fun onLoggingImpression(ad: Ad?) {

                }

                override fun onError(ad: Ad?, adError: AdError?) {
                }

                override fun onAdClicked(ad: Ad?) {

                }

                override fun onMediaDownloaded(ad: Ad?) {

                }
    }).build()
        )
    }

    /**
     * The JSON body is built by hand. user_Oid is sent as follower_oid, and the parameter named
     * follower_oid is sent as followed_oid.
     */
    override fun createFollower(context: Context, user_Oid: String, follower_oid: String, offset: Int){
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val args = JsonObject()
                val details = JsonObject()
                details.addProperty("status","approved")
                details.addProperty("permission", "public")
                val sort_by = JsonObject()
                sort_by.addProperty("updated_at", -1)
                args.add("sort_by", sort_by)
                args.addProperty("contributed_by","ugc")
                args.addProperty("lang","Hindi,English")
                args.add("details",details)
                // The offset is sent as a string, not as a number.
                args.addProperty("offset",offset.toString())
                // The user details are read from the local database, but the returned value is not
                // used in args.
                AppDataBase.getAppDatabase(context).captionDao().getUserDetails()
                args.addProperty("follower_oid", user_Oid)
                args.addProperty("followed_oid", follower_oid)
                    val response = CaptionPlusClient.getInstance(context).createFollower(args)
                    val captions = ResponseHandler(response).handleResponse(context)
                    GlobalScope.launch(Dispatchers.Main) {
                    // On success the returned captionData replaces the list through showCaptions,
                    // and a confirmation toast is shown.
                    if (captions != null && captions.success){
                        mView?.showCaptions(captions.captionData)
                        CustomToast.getInstance().setCustomToast(context,"Follower Created")
                    }else{
                        // A non-success response shows the server message before noItemFound. A
                        // null response skips the toast and only calls noItemFound.
                        captions?.let { CustomToast.getInstance().setCustomToast(context, it.message) }
                        mView?.noItemFound()
                    }
                    }
            }
            catch (e: NetworkException){
                CustomToast.getInstance().setCustomToast(context, e.localizedMessage)
            }
            catch (e:java.lang.Exception){
                e.printStackTrace()
            }
        }
    }

    /**
     * Builds the same body as createFollower, with id as followed_oid, and sends it to the
     * deleteFollower endpoint.
     */
    override fun deleteFollower(context: Context, user_Oid: String, id: String, offset: Int){
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val args = JsonObject()
                val details = JsonObject()
                details.addProperty("status","approved")
                details.addProperty("permission", "public")
                val sort_by = JsonObject()
                sort_by.addProperty("updated_at", -1)
                args.add("sort_by", sort_by)
                args.addProperty("contributed_by","ugc")
                args.addProperty("lang","Hindi,English")
                args.add("details",details)
                args.addProperty("offset",offset.toString())
                AppDataBase.getAppDatabase(context).captionDao().getUserDetails()
                args.addProperty("follower_oid", user_Oid)
                args.addProperty("followed_oid", id)
                val response = CaptionPlusClient.getInstance(context).deleteFollower(args)
                val captions = ResponseHandler(response).handleResponse(context)
                GlobalScope.launch(Dispatchers.Main) {
                // On success the returned captions replace the list through showCaptions, followed
                // by the unfollow toast.
                if (captions != null && captions.success){
                    mView?.showCaptions(captions.captionData)
                    CustomToast.getInstance().setCustomToast(context,"UnFollowed Successfully.")
                }else{
                    // The failure path matches createFollower: a toast with the server message
                    // when a response exists, then noItemFound.
                    captions?.let { CustomToast.getInstance().setCustomToast(context, it.message) }
                    mView?.noItemFound()
                }
                }
            }
            catch (e: NetworkException){
                // A network failure shows a toast from the IO coroutine, and the view gets no
                // callback.
                CustomToast.getInstance().setCustomToast(context, e.localizedMessage)
            }
            catch (e:java.lang.Exception){
                e.printStackTrace()
            }
        }
    }
}
