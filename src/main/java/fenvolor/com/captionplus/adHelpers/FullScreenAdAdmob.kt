/*
 * Shows one Google Mobile Ads native ad as a full-screen fragment. Once the view is inflated,
 * onViewCreated stores the NativeAdView and starts loadAd, so the field is set before the
 * asynchronous forNativeAd callback uses it. The load requests muted video, landscape media and a
 * top-right AdChoices icon, using the unit ID from Constants. populateUnifiedAd then maps the
 * layout's children to ad assets, fills them and attaches the ad. Whenever the fragment becomes
 * menu-visible, it posts AdVisibility(true) on the default EventBus.
 */
package fenvolor.com.captionplus.adHelpers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.ads.VideoOptions
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.model.AdVisibility
import fenvolor.com.captionplus.utils.Constants
import org.greenrobot.eventbus.EventBus

class FullScreenAdAdmob : Fragment() {

    /**
     * This is assigned in onViewCreated, and the load callback dereferences it with !!.
     */
    var nativeUnifiedAd: com.google.android.gms.ads.nativead.NativeAdView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.layout_full_screen_admob, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        nativeUnifiedAd = view.findViewById(R.id.native_unified_ad)

        // The fragment is attached at this point, so requireActivity does not throw.
        loadAd(requireActivity())
    }

    fun loadAd(context: FragmentActivity) {
        // The ad callback runs after the load completes and passes the stored NativeAdView, not a
        // newly inflated one.
        val adLoader = com.google.android.gms.ads.AdLoader.Builder(context, Constants.getNativeAdId(context))
                .forNativeAd { ad ->
                    populateUnifiedAd(ad, nativeUnifiedAd!!)
                }

        val videoOptions = VideoOptions.Builder()
                .setStartMuted(true)
                .build()


        adLoader.withNativeAdOptions(com.google.android.gms.ads.nativead.NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .setMediaAspectRatio(com.google.android.gms.ads.nativead.NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE)
                .setAdChoicesPlacement(com.google.android.gms.ads.nativead.NativeAdOptions.ADCHOICES_TOP_RIGHT)
                .build())

        val adListener = object : com.google.android.gms.ads.AdListener() {
            override fun onAdFailedToLoad(errorCode: com.google.android.gms.ads.LoadAdError) {

            }

        }
        // The request uses no targeting, and the result arrives later through the forNativeAd
        // callback.
        adLoader.withAdListener(adListener).build().loadAd(com.google.android.gms.ads.AdRequest.Builder().build())
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)

        // Only becoming visible posts an event; hiding posts nothing.
        if (menuVisible) {
            EventBus.getDefault().post(AdVisibility(true))
        }

    }

    /**
     * Each asset view is assigned to the NativeAdView before setNativeAd runs last, so the SDK
     * knows which views show which asset when it binds the ad.
     */
    private fun populateUnifiedAd(nativeAd: com.google.android.gms.ads.nativead.NativeAd, adView: com.google.android.gms.ads.nativead.NativeAdView) {


        // Get the video controller for the ad. One will always be provided, even if the ad doesn't
        // have a video asset.
        val vc = nativeAd.mediaContent.videoController

        // Create a new VideoLifecycleCallbacks object and pass it to the VideoController. The
        // VideoController will call methods on this object when events occur in the video
        // lifecycle.
        vc.setVideoLifecycleCallbacks(object : com.google.android.gms.ads.VideoController.VideoLifecycleCallbacks() {
        })

        // The layout's own sponsor label is hidden for this ad type.
        adView.findViewById<TextView>(R.id.sponser).visibility = View.GONE

        adView.headlineView = adView.findViewById(R.id.appinstall_headline)
        adView.storeView = adView.findViewById(R.id.appinstall_store)
        adView.iconView = adView.findViewById(R.id.appinstall_app_icon)

        // The cast throws ClassCastException if the layout's appinstall_media view is not a
        // MediaView.
        val mediaView = adView.findViewById<View>(R.id.appinstall_media) as com.google.android.gms.ads.nativead.MediaView
        adView.callToActionView = adView.findViewById(R.id.callToAction)
        adView.bodyView = adView.findViewById(R.id.adBody)


        (adView.headlineView as TextView).text = nativeAd.headline

        (adView.storeView as TextView).text = nativeAd.store

        (adView.callToActionView as Button).text = nativeAd.callToAction
        (adView.bodyView as TextView).text = nativeAd.body

        // If an ad has no icon, nativeAd.icon is null and the NullPointerException is caught here,
        // so the icon stays empty while the rest still binds.
        try {
            (adView.iconView as ImageView).setImageDrawable(nativeAd.icon.drawable)
        } catch (e: Exception) {
            e.printStackTrace()
        }



        // A failure while setting media content is logged, and binding continues.
        try {
            if (vc.hasVideoContent()) {
                adView.mediaView = mediaView
            } else {
                adView.mediaView = mediaView
            }
            mediaView.setMediaContent(nativeAd.mediaContent)

        } catch (e: Exception) {
            e.printStackTrace()
        }


        // The media view is assigned again outside the try, so it is registered even if the try
        // threw first.
        adView.mediaView = mediaView




        // This must stay last; it attaches the ad after all asset views and texts are in place.
        adView.setNativeAd(nativeAd)
    }
}
