package fenvolor.com.captionplus.utils

import android.app.Activity
import com.google.android.play.core.review.ReviewManagerFactory

/**
 * Asks Google Play for its in-app rating card. Play decides whether the card is shown; when the
 * request fails nothing is shown.
 */
object InAppReviewApiClass {
    fun showRateApp(activity: Activity) {
        val manager = ReviewManagerFactory.create(activity)
        manager.requestReviewFlow().addOnCompleteListener { request ->
            if (request.isSuccessful) {
                manager.launchReviewFlow(activity, request.result)
            }
        }
    }
}
