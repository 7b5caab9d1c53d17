/*
 * Loads a user's submitted captions page by page and fetches a native ad from one of two ad
 * networks for the submissions view. To load submissions, it reads the stored user record, asks
 * the remote client for that user's contributions at the given offset, and runs the response
 * through a handler. Then it switches to the main thread to hand the result to the attached view.
 * Ad loading picks the network from a constant and passes the loaded ad to the view. Load failures
 * from either network are dropped without telling the view.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.profile.fragments.submissions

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

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.data.remote.NetworkException
import fenvolor.com.captionplus.data.remote.ResponseHandler
import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl
import fenvolor.com.captionplus.utils.Constants

class SubmissionPresenter :
    BaseMvpPresenterImpl<SubmissionContract.View>(), SubmissionContract.Presenter {

    /**
     * The offset is passed straight to the remote call; loadMore only decides whether the data
     * goes to showSubmissions or to updateSubmissions.
     */
    override fun loadSubmissions(context: Context, offset: Int, loadMore: Boolean) {
        // The database read and network call run on the IO dispatcher, and each view call is
        // posted back to Main; GlobalScope jobs are not cancelled with the presenter, so every
        // view access goes through the nullable mView.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val userDetails = AppDataBase.getAppDatabase(context).captionDao().getUserDetails()
                val response = CaptionPlusClient.getInstance(context)
                    .readUserContributions(userDetails.userGid, offset)
                // A null handler result and one with success false both end in noDataFound.
                val responsePojo = ResponseHandler(response).handleResponse(context)
                GlobalScope.launch(Dispatchers.Main) {
                    if (responsePojo != null && responsePojo.success) {
                        if (!loadMore) {
                            mView?.showSubmissions(responsePojo.captionData)
                        } else {
                            mView?.updateSubmissions(responsePojo.captionData)
                        }

                    } else mView?.noDataFound()
                }
            } catch (e: NetworkException) {
                // NetworkException is caught before the general Exception so it alone reaches
                // showNoInternet; any other failure is printed and ends in noDataFound.
                GlobalScope.launch(Dispatchers.Main) {
                    mView?.showNoInternet()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                GlobalScope.launch(Dispatchers.Main) {
                    mView?.noDataFound()
                }
            }

        }
    }

    /**
     * Any ADS_FROM value other than these two strings loads no ad.
     */
    override fun loadAd(context: Context) {
        when (Constants.ADS_FROM) {
            "admob" ->
                loadAdmobAd(context)
            "fan" ->
                loadFanAd(context)
        }
    }

    override fun loadAdmobAd(context: Context) {
        // Every native ad this loader delivers is handed to showAdmobAd as is.
        val builder = AdLoader.Builder(context, Constants.getNativeAdId(context))
            .forNativeAd { ad ->
                mView?.showAdmobAd(ad)
            }
        val videoOptions = VideoOptions.Builder().setStartMuted(true).build()
        // Raw values for the media aspect ratio and the AdChoices corner
        builder.withNativeAdOptions(
            NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .setMediaAspectRatio(2)
                .setAdChoicesPlacement(1)
                .build()
        )
        // The empty failure callback means a failed load leaves the view with no ad and no notice.
        val adLoader = builder.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(errorCode: LoadAdError) {}
        }).build()
        adLoader.loadAd(AdRequest.Builder().build())
    }

    override fun loadFanAd(context: Context) {
        // The listener captures this instance, so onAdLoaded passes the same object to showFanAd
        // rather than the Ad argument.
        val nativeAd = NativeAd(
            context,
            context.resources.getString(R.string.fan_native_ad_id)
        )

        val nativeAdListener = object : NativeAdListener {
            override fun onMediaDownloaded(p0: Ad?) {}
            override fun onAdLoaded(ad: Ad?) {
                mView?.showFanAd(nativeAd)
            }

            override fun onAdClicked(p0: Ad?) {}
            // Load errors are ignored here, so the view gets no call when the ad fails.
            override fun onError(ad: Ad?, error: AdError?) {}

            override fun onLoggingImpression(p0: Ad?) {

            }
        }
        AdSettings.addTestDevice("2f8a6aa5-78a8-4219-ba25-65abd88fc525")
        nativeAd.loadAd(
            nativeAd.buildLoadAdConfig()
                .withAdListener(nativeAdListener)
                .build()
        )
    }
}
