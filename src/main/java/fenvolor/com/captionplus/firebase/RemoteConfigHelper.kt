/*
 * Loads Firebase Remote Config into the mutable fields of Constants that control ads, prompt
 * texts, forced update and feature switches. fetchData sets a one-hour minimum fetch interval and
 * the XML defaults, then fetches and activates the values. The completion listener copies the
 * values into Constants whether or not the fetch succeeded, so the defaults or earlier activated
 * values still apply. A saved "all" plan then switches every ad flag off. Until the listener runs,
 * Constants keeps its previous values.
 */
package fenvolor.com.captionplus.firebase

import android.util.Log
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.Prefs

object RemoteConfigHelper {

    fun fetchData(){
        val mFirebaseRemoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

        // 3600 seconds means a fetch within one hour of the last successful one reuses the cached
        // values and makes no network request.
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(3600)
            .build()

        // Neither this call nor setDefaultsAsync below is awaited before fetchAndActivate starts.
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings)

        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)

        mFirebaseRemoteConfig.fetchAndActivate()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    mFirebaseRemoteConfig.fetchAndActivate()
                }
                // Values are copied even when the fetch failed, in which case the getters return
                // the activated values or the XML defaults.
                try {
                    Constants.ADS_FROM=mFirebaseRemoteConfig.getString("ads_from")
                    Constants.SHOW_INTERISTITIAL_AD=mFirebaseRemoteConfig.getBoolean("show_interstitial_ad")
                    Constants.SHOW_COPY_REWARDED_AD=mFirebaseRemoteConfig.getBoolean("copy_rewarded_ad")
                    // Counts are stored as strings and parsed here; a non-numeric value leaves
                    // that count at its previous value.
                    Constants.COPY_REWARDED_AD_COUNT=mFirebaseRemoteConfig.getString("copy_rewarded_ad_count").toIntOrNull() ?: Constants.COPY_REWARDED_AD_COUNT
                    Constants.SHOW_STORY_REWARDED_AD=mFirebaseRemoteConfig.getBoolean("story_rewarded_ad")
                    Constants.STORY_REWARDED_AD_COUNT=mFirebaseRemoteConfig.getString("story_rewarded_ad_count").toIntOrNull() ?: Constants.STORY_REWARDED_AD_COUNT
                    Constants.SHOW_POST_REWARDED_AD=mFirebaseRemoteConfig.getBoolean("post_rewarded_ad")
                    Constants.POST_REWARDED_AD_COUNT=mFirebaseRemoteConfig.getString("post_rewarded_ad_count").toIntOrNull() ?: Constants.POST_REWARDED_AD_COUNT
                    Constants.COPY_REWARDED_AD_PROMPT_TEXT=mFirebaseRemoteConfig.getString("copy_rewarded_ad_prompt_text")
                    Constants.HASHTAG_COPY_REWARDED_AD_PROMPT_TEXT=mFirebaseRemoteConfig.getString("hashtag_copy_rewarded_prompt_text")
                    // This flag is set from the remote value only and is not changed by the plan
                    // check below.
                    Constants.isForceUpdateAvailable=mFirebaseRemoteConfig.getBoolean("is_force_update_available")
                    Constants.OPEN_PUBLIC_CONTRIBUTION=mFirebaseRemoteConfig.getBoolean("contribution_open")
                    Constants.SHOW_FEED_PREVIEW_TOOL=mFirebaseRemoteConfig.getBoolean("feed_preview_open")
                    //users on the "all" plan get no ads
                    if(Prefs.getString("planType").contentEquals("all")){
                        Constants.SHOW_INTERISTITIAL_AD=false
                        Constants.SHOW_COPY_REWARDED_AD=false
                        Constants.SHOW_STORY_REWARDED_AD=false
                        Constants.SHOW_POST_REWARDED_AD=false

                        Log.d("REFFERAL 1 ", "CONFIG")
                    }
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
    }
}
