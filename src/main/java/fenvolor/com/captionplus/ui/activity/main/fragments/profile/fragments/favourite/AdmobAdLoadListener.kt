/*
 * Logs native ad load failures: a fixed error line under the MainActivity tag, then the error's
 * message at debug level, with the message lookup guarded against a NullPointerException.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.profile.fragments.favourite

import android.util.Log

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

class AdmobAdLoadListener: AdListener() {
  override fun onAdFailedToLoad(error: LoadAdError) {
    super.onAdFailedToLoad(error)
    Log.e("MainActivity", "The previous native ad failed to load. Attempting to" + " load another.")
    try {
      Log.d("error", error.message)
    } catch (ex: NullPointerException) {
      Log.d("error type", ex.message!!)
    }
  }
}
