package fenvolor.com.captionplus.adHelpers

import android.content.Context
import android.widget.RelativeLayout
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.Prefs

object BannerAdHelper {

    /**
     * Load an ad to the provided layout
     */
    fun loadAd(context: Context, adLayout: RelativeLayout) {

        val planType = Prefs.getString("planType")
        // The "all" plan skips ads entirely. The layout is left untouched, so any view already in
        // it stays.
        if (planType == "all") {
            return
        }

        // Any value other than "admob" falls through to Audience Network.
        if (Constants.ADS_FROM == "admob") {
            loadAdmobBannerAd(context, adLayout)
        } else {
            loadFANBannerAd(context, adLayout)
        }

    }

    private fun loadAdmobBannerAd(context: Context, adLayout: RelativeLayout) {

        val mAdView = AdView(context)
        mAdView.adSize = com.google.android.gms.ads.AdSize.BANNER
        mAdView.adUnitId = Constants.getBannerAdId(context)

        // Clearing first makes repeated calls replace the banner instead of stacking a new one.
        adLayout.removeAllViews()
        adLayout.addView(mAdView)

        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)


    }

    private fun loadFANBannerAd(context: Context, adLayout: RelativeLayout) {

        val mAdView = com.facebook.ads.AdView(context, context.resources.getString(R.string.fan_banner_id), com.facebook.ads.AdSize.BANNER_HEIGHT_50)

        adLayout.addView(mAdView)
        mAdView.loadAd()

    }
}
