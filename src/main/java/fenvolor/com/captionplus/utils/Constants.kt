/*
 * Holds values shared across the whole app in one Kotlin object: string keys and tags, integer
 * request and view codes, fixed texts, mutable lists and flags, and a few lookups of ad unit ids
 * from string resources. The object is created on first access and lives as long as the process.
 * Every var here is therefore global state that any caller can read or replace, and it returns to
 * its initial value when a new process starts. The const vals are inlined into callers at compile
 * time, while plain vals and vars are read through the object at run time. The ad id functions
 * need a Context only to reach the app's resources.
 */
package fenvolor.com.captionplus.utils

import android.content.Context
import com.facebook.ads.NativeAd
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.model.Banner
import fenvolor.com.captionplus.model.CaptionCategory
import fenvolor.com.captionplus.model.CaptionData
import fenvolor.com.captionplus.model.Contest
import fenvolor.com.captionplus.model.Game
import fenvolor.com.captionplus.model.HashtagCategory
import fenvolor.com.captionplus.model.Language
import fenvolor.com.captionplus.model.Story

/**
 * No locking guards the vars below, so code that reads or writes them from more than one thread
 * has to order that access itself.
 */
object Constants {
    /**
     * This is a plain val, not a const val, so callers read it through the object's getter instead
     * of having the text inlined.
     */
    val SUGGESTION_PREVIEW_IMAGE = "previewImage"
    val UNFOLLOWED_SUCCESSFULLY = "UnFollowed"
    /**
     * This is declared as a read-only List, so it changes only when a new list is assigned. The
     * ArrayList fields below can also be mutated in place by any holder of the reference.
     */
    var gameList : List<Game> = ArrayList<Game>()
    var captionCategories : ArrayList<CaptionCategory> = ArrayList<CaptionCategory>()
    var hashtagCategories : ArrayList<HashtagCategory> = ArrayList<HashtagCategory>()
    var storyList : MutableList<Story> = ArrayList<Story>()
    var languageList : ArrayList<Language> = ArrayList<Language>()
    var runningContests : ArrayList<Contest> = ArrayList<Contest>()
    var pastContests : ArrayList<Contest> = ArrayList<Contest>()
    var reportTypes : ArrayList<String> = ArrayList<String>()
    var bannerList : ArrayList<Banner> = ArrayList<Banner>()
    /**
     * HashMap keeps no order, and a second put with the same key replaces the earlier value.
     * planNameTypeList is a separate ordered list, and nothing here keeps the two in step.
     */
    var planTypeList = HashMap<String, String>()
    var planNameTypeList = ArrayList<String>()
    /**
     * This stays null until something assigns it, so every reader must handle the null case.
     */
    var updatedCaption : CaptionData? = null
    /**
     * const val values are copied into each calling site at compile time, so a changed value
     * reaches only code that is recompiled.
     */
    const val ARTICLE = "article"
    const val CONTENTS_FRAGMENT = "contentFragment"
    const val LOGOUT_FRAGMENT = "logoutFragment"
    const val LOGIN_FRAGMENT = "loginFragment"
    const val ANALYTIC_TOOLBOX = "Toolbox"
    const val ANALYTIC_SUGGESTION = "Suggestion"
    const val ANALYTICS_SIDE_TRAY = "SideTray"
    const val PROFILE_FRAGMENT = "profileFragment"
    const val FULL_IMAGE_FRAGMENT = "fullImageFragment"
    const val CAPTION_COMPLETION = "Caption completion"
    const val CAPTION_CONTEST = "Caption Contest"
    const val RATE_APP_DIALOG_FRAGMENT = "rateAppDialogFragment"
    const val APP_CRASHED_ON_UPDATE = "appCrashedOnUpdate"
    const val CONTRIBUTION_FRAGMENT = "contributionFragment"
    const val TOOLBOX_FRAGMENT = "toolboxFragment"
    /**
     * These are permission request codes. The permission result callback tells requests apart by
     * them, so the three values must stay distinct.
     */
    const val STORAGE_PERMISSION_INT = 1
    const val READ_PERMISSION_INT = 2
    const val READ_CALENDAR_PERMISSION_INT = 3
    const val IS_LOGGED_IN = "isLoggedIn"
    const val LOGIN_METHOD = "loginMethod"
    const val CONTEST_CAPTION_SUBMITTED = "contestCaptionSubmitted"
    const val CAPTION_CONTEST_FRAGMENT = "captionContestFragment"
    const val CURRENT_POS = "current_pos"
    const val STORIES = "Stories"
    const val CAPTIONS = "Captions"
    const val HASHTAGS = "Hashtags"
    const val ICONS = "Icons"
    const val SUGGESTIONS = "Suggestions"
    const val CAPTION = "caption"
    const val CAPTION_TEXT = "captionText"
    const val CAPTION_CREATED_BY = "caption_By"
    const val CAPTION_PAYLOAD = "captionPayload"
    const val GRID_VIEW_FRAGMENT = "gridViewFragment"
    const val CAPTION_COPY_COUNT = "captionCopyCount"
    const val HASHTAG_COPY_COUNT = "hashtagCopyCount"
    const val STORY_CLICK_COUNT = "hashtagCopyCount"
    const val RATE_COUNT = "rateCount"
    const val POST_CLICK_COUNT = "postClickCount"
    const val STYLISH_FONT_COPY_COUNT = "stylishFontCopyCount"
    const val COPY_LIMIT_EXHAUSTED = "Limit exhausted"
    const val INFO_DIALOG = "infoDialog"
    const val PROGRESS_DIALOG = "progressDialog"
    const val IS_RATED = "isRated"
    const val IS_LANG_SELECT_PROMPTED = "isLangSelectPrompted"
    const val IS_STORY_CARD_CLICKED = "isStoryCardClicked"
    const val FEED_FEATURE_HIGHLIGHTED = "feedFeatureHighlighted"
    const val PRO_FEATURE_HIGHLIGHTED = "proFeatureHighlighted"
    const val INSTAGRAM_SHARE = "instagramShare"
    const val FACEBOOK_SHARE = "facebookShare"
    const val WHATSAPP_SHARE = "whatsappShare"
    const val APP_SHARE = "appShare"
    const val APP_SHARE_MESSAGE = "Download caption plus\nhttps://play.google.com/store/apps/details?id=fenvolor.com.captionplus"
    const val DEFAULT_SHARE = "defaultShare"
    const val LOGIN_FACEBOOK = "loginFacebook"
    const val LOGIN_GOOGLE = "loginGoogle"
    const val LOGIN_ANONYMOUS = "loginAnonymous"
    const val USER = "user"
    const val USE_LEADER_BOARD_MODEL = "use_leaderBoard_model"
    const val GAME_URL = "game_url"
    const val INAPP_PURCHASE_FRAGMENT = "inAppPurchaseFragment"
    const val SHOW_FIRST_TIME_SELECTED_PLAN = "autoSelectedPlan"
    const val IS_SWIPE_REFLECTED = "isSwipeReflected"
    const val FEED_FRAGMENT = "feedFragment"
    const val IS_FROM_CONTRIBUTION = "isFromContribution"
    const val CONTRIBUTION_POST_URL = "postUrl"
    const val CONTRIBUTION_USERNAME = "userName"
    const val CONTRIBUTION_SELECTED_LANGUAGE = "languageSelected"
    const val CONTRIBUTION_SELECTED_CATEGORY = "categorySelected"
    const val CONTRIBUTION_SELECTED_SUBCATEGORY = "subcategorySelected"
    const val PURCHASE_PLAN_TYPE = "planType"
    const val PURCHASE_PLAN_TYPE_NAME = "planTypeName"
    const val PLAN_TOOLS = "Tools Purchase"
    const val PLAN_ADFREE = "Adfree"
    const val PLAN_INFLUENCER = "Influencer Membership"
    var SHOW_FEED_PREVIEW_TOOL = false
    const val DELETE_FRAGMENT = "deleteCaptionFragment"
    /**
     * This has the same text as CAPTION ("caption"), so a string compared against either name
     * matches both.
     */
    const val CONTRIBUTION_CAPTION = "caption"
    /**
     * This has the same text as CONTEST ("contest"), so the two names are interchangeable in any
     * comparison.
     */
    const val CONTRIBUTION_CONTEST = "contest"
    const val IS_PLAN_PURCHASED = "isPlanPurchased"
    const val FAVOURITES = "Favourites"
    const val NO_ACTION = "noAction"
    const val OPEN_SPECIFIC_CAPTION = "openSpecificCaption"
    const val OPEN_CAPTION_CATEGORY = "openCaptionCategory"
    const val OPEN_CAPTION_BY_SUBCATEGORY = "openSubcategoryCaption"
    const val OPEN_HASHTAG_CATEGORY = "openHashtagCategory"
    const val OPEN_SPECIFIC_STORY = "openSpecificStory"
    /**
     * These integer codes are plain Ints, not an enum, so nothing prevents collisions.
     * SIMPLE_STORY and CONTENT_CARD are both 0, so each group of codes is unambiguous only when
     * compared within its own use.
     */
    const val IMAGE_TEXT_CAPTION = 4
    const val IMAGE_CAPTION = 3
    const val CONTEST = "contest"
    const val COMPLETE_CAPTIONCONTEST = 2
    const val SIMPLE_STORY = 0
    const val CONTENT_CARD = 0
    const val AD_CARD = 1
    const val SIMPLESTORY = "simpleStory"
    const val DESIGN = "design"
    const val IMAGE_CAPTION_CARD = "imageCaption"
    const val IMAGE_TEXT_CAPTION_CARD = "imgtextCaption"
    const val COMPLETE_CAPTION_CONTEST = "completionCaption"
    const val MYCAPTIONS = "mycaptions"
    /**
     * ADS_FROM starts as "admob", which is equal to ADMOB. FAN ("fan") is the other SDK tag
     * defined beside it.
     */
    const val ADMOB = "admob"
    const val ADCARD = "AdCard"
    const val FAN = "fan"
    const val PLAN_REFFERAL = "Referral Adfree"

    const val NOTIF_BROWSER_CONDITION = "BrowserCondition"
    const val NOTIF_TARGET = "Target"
    const val NOTIF_GET_TODO = "Todo"
    const val NOTIF_OPEN_ONLY_APP = "openApp"
    const val NOTIF_OPEN_ONLY_APP_WITHOUT_IMAGE = "openAppWithoutImage"
    const val NOTIF_SEARCH_TAG = "searchTag"
    const val NOTIF_OPEN_WEBVIEW = "openWebview"
    const val NOTIF_OPEN_BROWSER = "openBrowser"
    const val NOTIF_CAPTION_LIKED = "captionLiked"
    const val NOTIF_VIEWED_PROFILE = "viewedProfile"
    const val NOTIF_CAPTION_SHARED = "sharedCaption"
    const val NOTIF_OPEN_SPECIFIC_CAPTION = "SpecificCaption"
    const val NOTIF_OPEN_CAPTION_BY_CATEGORY = "openCategory"
    const val NOTIF_OPEN_NOTIFICATION = "openNotification"
    /**
     * This has the same text as OPEN_CAPTION_BY_SUBCATEGORY, so a payload value
     * "openSubcategoryCaption" matches both names.
     */
    const val NOTIF_OPEN_CAPTION_BY_SUBCATEGORY = "openSubcategoryCaption"
    const val NOTIF_OPEN_SHARED_CAPTION = "openShared"
    const val NOTIF_OPEN_LIKED_CAPTION = "openLiked"
    const val NOTIF_OPEN_COPIED_CAPTION = "openCopied"
    const val NOTIF_OPEN_MY_CAPTIONS = "openMyCaptions"
    const val NOTIF_OPEN_SINGLE_CAPTION = "singleCaption"
    const val NOTIF_OPEN_SINGLE_GAME = "openGame"
    const val NOTIF_OPEN_STORY = "openStory"
    const val NOTIF_OPEN_CONTEST_WINNERS = "openContestWinner"
    const val NOTIF_OPEN_CONTEST = "openContest"
    /**
     * This shares "openLanguage" with OPEN_LANGUAGE, so notification actions and in-app open
     * actions compare equal for this case.
     */
    const val NOTIF_OPEN_LANGUAGE = "openLanguage"
    /**
     * This shares "openStoryIdeas" with OPEN_STORY_IDEAS, even though the two names differ in
     * form.
     */
    const val NOTIF_STORY_IDEAS = "openStoryIdeas"
    const val NOTIF_GET_IMAGE = "Image"
    const val NOTIF_GET_TITLE = "title"
    const val NOTIF_GET_MESSAGE = "message"

    const val OPEN_SPECIFIC_CONTEST = "openSpecificContest"
    const val OPEN_ALL_CONTEST = "openAllContest"
    const val OPEN_CONTEST_WINNERS = "openContestWinners"
    const val OPEN_EXTERNAL_LINK = "openExternalLink"
    const val OPEN_INTERNAL_LINK = "openInternalLink"
    const val OPEN_LANGUAGE = "openLanguage"
    const val OPEN_STORY_IDEAS = "openStoryIdeas"
    const val OPEN_GAMES = "openGames"
    const val OPEN_SPECIFIC_GAME = "openSpecificGame"

    const val SUBMISSIONS = "Submissions"
    const val WINNERS = "Winners"
    const val LATEST = "Latest"
    const val POPULAR = "Popular"
    /**
     * Each field holds at most one native ad from its SDK, and both start null. Assigning a new ad
     * drops this object's reference to the previous one.
     */
    var FANObject: NativeAd? = null
    var admobObject:  com.google.android.gms.ads.nativead.NativeAd? = null
    const val SEARCH_GLOBAL = "in all"
    /**
     * Of these state flags, isOnline starts true and the others start false. Any code can flip
     * them at run time, and they reset only with a new process.
     */
    var isForceUpdateAvailable =  false
    var isProfileUpdated = false
    var isFavouriteUpdated = false
    var isOnline = true
    var OPEN_PUBLIC_CONTRIBUTION = true
    /**
     * These are activity request codes, so each must be unique among codes delivered to the same
     * result handler. The blur and round codes, 1005 and 1006, sit between the chooser codes, so
     * the last two choosers use 1007 and 1008.
     */
    const val REQUEST_CHOOSE_IMAGE = 1002
    const val REQUEST_CHOOSE_IMAGE1 = 1003
    const val REQUEST_CHOOSE_IMAGE2 = 1004
    const val REQUEST_CHOOSE_IMAGE3 = 1007
    const val REQUEST_CHOOSE_IMAGE4 = 1008
    const val REQUEST_IMAGE_BLURING = 1005
    const val REQUEST_IMAGE_ROUND = 1006
    // ARGB gradient colours for the first three ranks
    val RANK_ONE = listOf(0xFFFF9C49.toInt(), 0xFFFFB643.toInt())
    val RANK_TWO = listOf(0xFF41A5FD.toInt(), 0xFF43D4FF.toInt())
    val RANK_THREE = listOf(0xFF38D5CA.toInt(), 0xFF42EAB9.toInt())
    /**
     * This is a var, so it can be reassigned at run time. Its initial text equals the ADMOB
     * constant.
     */
    var ADS_FROM = "admob"
    /**
     * Both notification source tags are vars holding fixed strings, so comparisons against them
     * depend on them not being reassigned.
     */
    var FROM_SPECIFIC_NOTIFICATION = "specfic_noti"
    var FROM_SINGLE_NOTIFICATION = "single_noti"
    /**
     * All four ad flags start false, and the three counts below start at 10, 3 and 3. Because they
     * are vars, anything in the process can overwrite these defaults.
     */
    var SHOW_STORY_REWARDED_AD = false
    var SHOW_POST_REWARDED_AD = false
    var SHOW_COPY_REWARDED_AD = false
    var SHOW_INTERISTITIAL_AD = false
    var COPY_REWARDED_AD_COUNT = 10
    var STORY_REWARDED_AD_COUNT = 3
    var POST_REWARDED_AD_COUNT = 3
    /**
     * The prompt texts are vars, so a caller can replace them before showing them. Otherwise the
     * fixed English texts here are what readers get.
     */
    var COPY_REWARDED_AD_PROMPT_TEXT = "You have exceeded the limit of your free captions copy count. Please watch a video and unlock more captions to copy."
    var HASHTAG_COPY_REWARDED_AD_PROMPT_TEXT = "You have exceeded the limit of your free hashtags copy count. Please watch a video and unlock more hashtags to copy."
    var STORY_REWARDED_AD_PROMPT_TEXT = "You have exceeded your free quota of story creation. Please watch this video and unlock story download."
    var POST_REWARDED_AD_PROMPT_TEXT = "You have exceeded your free quota of Post creation. Please watch video and unlock post download."
    var COPY_STYLISH_FONT_REWARDED_AD_PROMPT_TEXT = "You have exceeded the limit of your free font copy. Please watch a video and unlock more font styles to copy."
    /**
     * This is paired with POSITION_FOR_CAPTION_COMPLETION, which starts at 0. Both are plain vars
     * shared process-wide.
     */
    var TEXT_FOR_CAPTION_COMPLETION = ""
    var POSITION_FOR_CAPTION_COMPLETION = 0

    /**
     * This looks up the string resource through the given Context on every call, so the returned
     * id comes from the app's resources, not from this object. Any Context that reaches those
     * resources works.
     */
    fun getNativeAdId(context: Context): String {
        return context.getString(R.string.admob_advance_ad_unit_id)
    }

    fun getInterstitial_AdId(context: Context): String {
        return context.getString(R.string.interstitial_ad_unit_id)
    }

    fun getRewarded_AdId(context: Context): String {
        return context.getString(R.string.rewarded_ad_unit_id)
    }

    fun getCopyRewarded_AdId(context: Context): String {
        return context.getString(R.string.rewarded_copy_ad_unit_id)
    }

    /**
     * This uses the same resource lookup as the functions above, written as an expression body.
     */
    fun getBannerAdId(context: Context): String = context.getString(R.string.exitbanner_ad_unit_id)

}
