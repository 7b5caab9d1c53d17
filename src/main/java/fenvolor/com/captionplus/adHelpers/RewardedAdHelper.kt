/*
 * Loads a rewarded video ad from one of two ad networks and shows it as soon as it loads. The
 * reward is granted by zeroing usage counters in Prefs. loadAd uses a constant to choose between
 * loadAdmobAd (Google Mobile Ads) and loadFANAd (Facebook Audience Network). Each path's callbacks
 * post a sticky RewardedVideoEvent on the default EventBus, pop the top fragment back-stack entry,
 * and reset the counters selected by the type string. Loaded ads live in the object's shared
 * fields mRewardedAd and rewardedVideoAd, so each new load replaces the previous one.
 */
package fenvolor.com.captionplus.adHelpers

import android.util.Log

import androidx.fragment.app.FragmentActivity

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

import fenvolor.com.captionplus.model.RewardedVideoEvent
import fenvolor.com.captionplus.ui.dialogs.info.InfoDialog
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.Prefs

import org.greenrobot.eventbus.EventBus

object RewardedAdHelper {
    /**
     * Holds the AdMob ad from load until display; it is set to null on load failure and again once
     * the ad goes full screen.
     */
    var mRewardedAd: RewardedAd? = null
    private const val TAG = "RewardedAd"
    /**
     * Reading this before loadFANAd has run throws UninitializedPropertyAccessException; each FAN
     * load assigns a new instance.
     */
    lateinit var rewardedVideoAd: RewardedVideoAd

    fun loadAd(activity: FragmentActivity, type: String, dialog: InfoDialog) {
        // Any value other than "admob" or "fan" matches no branch, so nothing loads and no event
        // is posted.
        when (Constants.ADS_FROM) {
            "admob" -> {
                loadAdmobAd(activity, type, dialog)
            }
            "fan" -> {
                loadFANAd(activity, type, dialog)
            }
        }

    }

    fun loadAdmobAd(activity: FragmentActivity, type: String, infoDialog: InfoDialog) {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(
            activity,
            Constants.getCopyRewarded_AdId(activity),
            adRequest,
            object : RewardedAdLoadCallback() {
                // A failed load is handled like a granted reward: subscribers get
                // RewardedVideoEvent(true) and the counters for type are reset, so the action
                // unlocks as if the ad had been watched.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d(TAG, "${adError.message}")
                    mRewardedAd = null
                    EventBus.getDefault().postSticky(RewardedVideoEvent(true))
                    Log.d(TAG, "Ad was failed.")
                    try {
                        // Any exception from popping is caught and printed, so the counter reset
                        // below still runs.
                        activity.supportFragmentManager.popBackStackImmediate()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Example: "copyHashtag" zeroes both hashtagCopyCount and captionCopyCount,
                    // while "createStory" zeroes only hashtagCopyCount; a type not listed resets
                    // nothing.
                    when (type) {
                        "copyCaption" -> {
                            Prefs.putInt("captionCopyCount", 0)
                        }
                        "copyHashtag" -> {
                            Prefs.putInt("hashtagCopyCount", 0)
                            Prefs.putInt("captionCopyCount", 0)
                        }
                        "copyStylishFont" -> {
                            Prefs.putInt("stylishFontCopyCount", 0)
                            Prefs.putInt("captionCopyCount", 0)
                        }
                        "createPost" -> {
                            Prefs.putInt("postClickCount", 0)
                        }
                        "createStory" -> {
                            Prefs.putInt("hashtagCopyCount", 0)
                        }
                    }

                }

                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    Log.d(TAG, "Ad was loaded.")
                    mRewardedAd = rewardedAd

                    if (mRewardedAd != null) {
                        // The ad is shown straight from the load callback. The lambda is the
                        // reward listener, which runs when the user earns the reward rather than
                        // when the ad closes.
                        mRewardedAd!!.show(activity) {
                            EventBus.getDefault().postSticky(RewardedVideoEvent(true))
                            try {
                                activity.supportFragmentManager.popBackStackImmediate()
                            } catch (e: IllegalStateException) {
                                e.printStackTrace()
                            }
                            Log.d(TAG, "earned")
                            when (type) {
                                "copyCaption" -> {
                                    Prefs.putInt("captionCopyCount", 0)
                                }
                                "copyHashtag" -> {
                                    Prefs.putInt("hashtagCopyCount", 0)
                                    Prefs.putInt("captionCopyCount", 0)
                                }
                                "copyStylishFont" -> {
                                    Prefs.putInt("stylishFontCopyCount", 0)
                                    Prefs.putInt("captionCopyCount", 0)
                                }
                                "createPost" -> {
                                    Prefs.putInt("postClickCount", 0)
                                }
                                "createStory" -> {
                                    Prefs.putInt("hashtagCopyCount", 0)
                                }
                            }
                        }
                    } else {
                        Log.d("TAG", "The rewarded ad wasn't ready yet.")
                    }
                    // The content callback is assigned after show() has been called; dismissal and
                    // show failure each pop the back stack once more.
                    mRewardedAd?.fullScreenContentCallback =
                        object : FullScreenContentCallback() {
                            override fun onAdDismissedFullScreenContent() {
                                Log.d(TAG, "Ad was dismissed.")
                                activity.supportFragmentManager.popBackStackImmediate()
                            }

                            override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError) {
                                Log.d(TAG, "Ad failed to show.")
                                activity.supportFragmentManager.popBackStackImmediate()
                            }

                            override fun onAdShowedFullScreenContent() {
                                Log.d(TAG, "Ad showed fullscreen content.")
                                // The field is cleared once the ad is on screen, so a later
                                // loadAdmobAd call starts from null.
                                mRewardedAd = null
                            }
                        }
                }
            })
    }

    /**
     * The ad is shown as soon as it loads; the reward and counter reset happen in
     * onRewardedVideoCompleted, only when the video plays to the end.
     */
    private fun loadFANAd(activity: FragmentActivity, type: String, infoDialog: InfoDialog) {
        rewardedVideoAd = RewardedVideoAd(activity, "")
        val rewardedVideoAdListener: RewardedVideoAdListener = object : RewardedVideoAdListener {

            override fun onRewardedVideoCompleted() {
                // Rewarded Video View Complete - the video has been played to the end.

                EventBus.getDefault().postSticky(RewardedVideoEvent(true))
                // The counters reset per type differ from the AdMob path: "copyHashtag" zeroes
                // only captionCopyCount, and "copyStylishFont" zeroes only stylishFontCopyCount.
                when (type) {
                    "copyCaption" -> {
                        Prefs.putInt("captionCopyCount", 0)
                    }
                    "copyHashtag" -> {
                        Prefs.putInt("captionCopyCount", 0)
                    }
                    "copyStylishFont" -> {
                        Prefs.putInt("stylishFontCopyCount", 0)
                    }
                    "createPost" -> {
                        Prefs.putInt("postClickCount", 0)
                    }
                    "createStory" -> {
                        Prefs.putInt("hashtagCopyCount", 0)
                    }
                }
            }

            override fun onLoggingImpression(ad: Ad) {
                // Rewarded Video ad impression - the user has seen the ad
            }

            // Posts false on close. Because the event is sticky, a later subscriber receives
            // whichever of the true or false events was posted last.
            override fun onRewardedVideoClosed() {
                // The Rewarded Video ad was closed
                EventBus.getDefault().postSticky(RewardedVideoEvent(false))
            }

            // The back stack is popped before show() is called, while the AdMob path pops it in
            // the reward and dismissal callbacks.
            override fun onAdLoaded(ad: Ad) {
                // Rewarded video ad was loaded. Now let's show the ad.
                activity.supportFragmentManager.popBackStackImmediate()
                rewardedVideoAd.show()
            }

            override fun onAdClicked(ad: Ad) {
                // Ad clicked callback
            }

            // Load errors post no event and reset no counters.
            override fun onError(ad: Ad, adError: AdError) {
                // Rewarded Video Ad failed to load
            }


        }
        // The listener takes effect only through the load config built here; its callbacks read
        // rewardedVideoAd, which is assigned above before loading starts.
        rewardedVideoAd.loadAd(
            rewardedVideoAd.buildLoadAdConfig().withAdListener(rewardedVideoAdListener)
                .build()
        )
    }
}
