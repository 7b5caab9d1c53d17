/*
 * Holds fixed labels for screens and actions and logs them to Firebase Analytics as select-content
 * events. Callers pass these labels to logEvent as the item id, item name or content type.
 */
package fenvolor.com.captionplus.firebase

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

object FirebaseAnalyticsHelper {
    /**
     * These strings are sent exactly as written, so editing one changes the value recorded for
     * every later event, while earlier events keep the old text.
     */
    const val FEED = "Feed"
    const val CONTEST = "contest"
    const val HASHTAGS = "Hashtags"
    const val TOOLBOX="Toolbox"
    const val SUGGESTIONS = "Suggestions"
    const val CONTENTS = "Contents"
    const val WINNERS = "Winners"
    const val PURCHASE = "Purchase"
    const val CAPTION_SHARED = "CaptionShared"
    const val CAPTION_COPIED = "CaptionCopied"
    const val APP_OPEN_COUNT = "Open_app_count"
    const val POPULAR_ENTRIES = "Popular entries"
    const val LATEST_ENTRIES = "Latest entries"
    const val CAPTION_CATEGORY = "CaptionCategory"
    const val CAPTION_SUBCATEGORY  = "CaptionSubCategory"
    const val HASHTAG_CATEGORY  = "HashTagCategory"
    const val CAPTION_AUTHOR_CATEGORY  = "CaptionsAuthorCategory"
    const val SPONSOR = "Sponsor"
    const val HAMBURGER_SIDE_TRAY = "Hamburger(side_tray)"
    const val STORY_SHARED="story shared"
    const val LOGIN = "Login"
    const val LOGOUT = "Logout"
    const val CAPTION_AUTHOR_PROFILE = "CaptionsAuthorProfile"
    const val FOLLOW_TWITTER = "follow twitter"
    const val FOLLOW_INSTAGRAM = "follow instagram"
    const val FOLLOW_FACEBOOK = "follow facebook"
    const val ST_LANGUAGE = "st_language"
    const val TAKE_CHALLENGE = "Take challenge"
    const val CONTEST_INFO = "contest info"
    const val UPLOAD_ICON ="upload_icon"
    const val PRO_ICON="pro_icon_screen"
    const val MORE_APPS="more_apps"
    const val WHATS_NEW="whats_new"
    const val RATE_APP="rate_app"

    /**
     * Builds a bundle with the three item parameters and logs it under the standard SELECT_CONTENT
     * event, getting the analytics instance from the context on each call. It returns true in
     * every case, so the result does not show whether logging took place.
     */
    fun logEvent(itemId: String, itemName: String, contentType: String, context: Context): Boolean {
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)
        val params = Bundle()
        params.putString(FirebaseAnalytics.Param.ITEM_ID, itemId)
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName)
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType)
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params)
        return true
    }
}
