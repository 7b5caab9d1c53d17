/*
 * Loads one Audience Network native ad and shows it in a full-screen fragment. onViewCreated finds
 * the NativeAdLayout container and calls loadAd, which builds the ad from the fan_native_ad_id
 * string resource and starts an asynchronous load. When the listener reports that this same ad has
 * loaded while the view still exists, populateUnifiedAd inflates a card into the container, adds
 * the AdOptionsView, fills the texts and registers the clickable views. Becoming menu-visible
 * posts AdVisibility(true) on the default EventBus.
 */
package fenvolor.com.captionplus.adHelpers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.model.AdVisibility
import org.greenrobot.eventbus.EventBus

class FullScreenAdFAN : Fragment() {

    /**
     * This is set in onViewCreated and dereferenced with !! when the ad is populated.
     */
    var nativeAdLayout: NativeAdLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.custom_audience_network_container, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        nativeAdLayout = view.findViewById(R.id.native_ad_container)

        // activity is non-null here because onViewCreated runs only while the fragment is
        // attached.
        loadAd(activity!!)
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)

        if (menuVisible) {
            EventBus.getDefault().post(AdVisibility(true))
        }
    }

    fun loadAd(context: FragmentActivity) {
        // The listener captures this local ad, so onAdLoaded can compare the callback's argument
        // to it.
        val nativeAd = NativeAd(context, context.resources.getString(R.string.fan_native_ad_id))

        val nativeAdListener = object : com.facebook.ads.NativeAdListener {
            override fun onAdLoaded(ad: Ad?) {

                // Populates only when the callback belongs to the ad object created by this load
                // and the fragment's view still exists.
                if (nativeAd != null && nativeAd == ad && view != null) {
                    populateUnifiedAd(context, nativeAd)
                }
            }

            override fun onMediaDownloaded(ad: Ad?) {}
            // A load error takes no action here, so the container stays without a card.
            override fun onError(ad: Ad?, adError: AdError?) {
            }

            override fun onAdClicked(p0: Ad?) {
            }

            override fun onLoggingImpression(p0: Ad?) {
            }

        }

        // The listener is attached through the load config, and loadAd returns before any callback
        // fires.
        val loadAdConfig = nativeAd.buildLoadAdConfig()
                .withAdListener(nativeAdListener)
                .build()
        nativeAd.loadAd(loadAdConfig)
    }

    fun populateUnifiedAd(context: FragmentActivity, nativeAd: NativeAd) {
        // This clears any earlier view registration for this ad before new views are registered
        // below.
        nativeAd.unregisterView()

        // Add the Ad view into the ad container.
        val inflater = LayoutInflater.from(context)
        // Inflate the Ad view.
        val adView = inflater.inflate(R.layout.layout_full_screen_fan, nativeAdLayout, false)
        // The card is inflated with attachToRoot false and then added by hand, so each call
        // appends one more child to the container.
        nativeAdLayout!!.addView(adView)

        // Add the AdOptionsView
        val linearLayout = adView.findViewById<LinearLayout>(R.id.ad_choices_container)
        val adOptionsView = AdOptionsView(context, nativeAd, nativeAdLayout)
        // Index 0 places the AdOptionsView first in ad_choices_container.
        linearLayout.addView(adOptionsView, 0)

        // Create native UI using the ad metadata.
        val nativeAdIcon = adView.findViewById<MediaView>(R.id.appinstall_app_icon)
        val nativeAdTitle = adView.findViewById<TextView>(R.id.appinstall_headline)
        val nativeAdMedia = adView.findViewById<com.facebook.ads.MediaView>(R.id.appinstall_media)
        val sponsoredLabel = adView.findViewById<TextView>(R.id.native_ad_sponsored_label)
        val nativeAdCallToAction = adView.findViewById<Button>(R.id.callToAction)
        val adbody = adView.findViewById<TextView>(R.id.adBody)

        // Set the Text.
        nativeAdCallToAction.visibility = if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE

        nativeAdCallToAction.text = nativeAd.adCallToAction
        // adCard is looked up from the fragment's root view, not the card; requireView does not
        // throw here because onAdLoaded already checked that view is non-null.
        requireView().findViewById<LinearLayout>(R.id.adCard)!!.visibility = View.VISIBLE
        nativeAdTitle.text = nativeAd.advertiserName
        // The SDK supplies this sponsored label text.
        sponsoredLabel.text = nativeAd.sponsoredTranslation
        adbody.text = nativeAd.adBodyText

        // Create a list of clickable views
        val clickableViews: MutableList<View> = ArrayList()
        // Only the title and call-to-action are listed as clickable; the media and icon views are
        // passed to registerViewForInteraction separately.
        clickableViews.add(nativeAdTitle)
        clickableViews.add(nativeAdCallToAction)

        // Register the Title and CTA button to listen for clicks.
        nativeAd.registerViewForInteraction(
                adView,
                nativeAdMedia,
                nativeAdIcon,
                clickableViews
        )
    }
}
