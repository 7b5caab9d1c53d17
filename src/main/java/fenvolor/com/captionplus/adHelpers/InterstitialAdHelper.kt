package fenvolor.com.captionplus.adHelpers

import android.app.Activity
import android.content.ContentValues.TAG
import android.content.Context
import android.util.Log

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.Prefs

/**
 * Holds one interstitial at a time from whichever network Constants.ADS_FROM selects. loadAd has
 * to succeed before showAd displays anything.
 */
object InterstitialAdHelper {

    var mInterstitialAd: com.google.android.gms.ads.interstitial.InterstitialAd? = null
    private var fanInterstitialAd: InterstitialAd? = null

    fun loadAd(context: Context) {
        // Ads are skipped entirely when the stored plan type is "all".
        if (!Prefs.getString("planType").contentEquals("all")) {
            // Any value other than "admob" takes the FAN path.
            if (Constants.ADS_FROM.contentEquals("admob")) {
                loadAdmobInterstitial(context)
            } else {
                loadFanInterstitial(context)
            }
        }
    }

    fun showAd(context: Activity) {
        if (!Prefs.getString("planType").contentEquals("all")) {
            if (Constants.ADS_FROM.contentEquals("admob")) {
                showAdmobInterstitial(context)
            } else {
                showFanInterstitial()
            }
        }
    }

    private fun loadAdmobInterstitial(context: Context) {
        var adRequest = AdRequest.Builder().build()
        com.google.android.gms.ads.interstitial.InterstitialAd.load(
            context,
            Constants.getInterstitial_AdId(context),
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d(TAG, adError.message)
                    // With the reference cleared, showAd only logs until a later load succeeds.
                    mInterstitialAd = null
                }

                override fun onAdLoaded(interstitialAd: com.google.android.gms.ads.interstitial.InterstitialAd) {
                    Log.d(TAG, "Ad was loaded.")
                    mInterstitialAd = interstitialAd
                    // The callback is attached before show, so the showed event can clear the
                    // reference.
                    mInterstitialAd?.fullScreenContentCallback =
                        object : FullScreenContentCallback() {
                            override fun onAdDismissedFullScreenContent() {
                                Log.d("TAG", "Ad was dismissed.")
                            }

                            override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError) {
                                Log.d("TAG", "Ad failed to show.")
                            }

                            override fun onAdShowedFullScreenContent() {
                                Log.d("TAG", "Ad showed fullscreen content.")
                                // The ad is single-use. Once shown it is dropped, and loadAd must
                                // run again before the next show.
                                mInterstitialAd = null

                            }
                        }
                }
            })
    }

    private fun showAdmobInterstitial(activity: Activity) {
        // If the load is still pending or has failed, nothing is shown and the caller carries on.
        if (mInterstitialAd != null) {
            mInterstitialAd?.show(activity)
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.")
        }
    }


    private fun loadFanInterstitial(context: Context) {
        // Each call replaces the previous FAN instance held here.
        fanInterstitialAd =
            InterstitialAd(context, context.resources.getString(R.string.fan_interstitial_id))
        val interstitialAdListener: InterstitialAdListener = object : InterstitialAdListener {
            override fun onInterstitialDisplayed(ad: Ad) {
                // Interstitial displayed callback
            }

            override fun onInterstitialDismissed(ad: Ad) {
                // Interstitial dismissed callback
            }

            override fun onError(ad: Ad, adError: AdError) {
                // Ad error callback
            }

            override fun onAdLoaded(ad: Ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            override fun onAdClicked(ad: Ad) {
                // Ad clicked callback
            }

            override fun onLoggingImpression(ad: Ad) {
                // Ad impression logged callback
            }
        }

        fanInterstitialAd!!.loadAd(
            fanInterstitialAd!!.buildLoadAdConfig()
                .withAdListener(interstitialAdListener)
                .build()
        )

    }

    private fun showFanInterstitial() {
        // Check if interstitialAd has been loaded successfully
        if (fanInterstitialAd!!.isAdLoaded) {
            fanInterstitialAd!!.show()
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.")
        }
    }

}
