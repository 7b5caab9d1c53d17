package fenvolor.com.captionplus.firebase

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonObject
import java.io.Serializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.data.remote.NetworkException
import fenvolor.com.captionplus.data.remote.ResponseHandler
import fenvolor.com.captionplus.model.CaptionCategoryPojo
import fenvolor.com.captionplus.model.ReadUserPojo
import fenvolor.com.captionplus.ui.activity.caption.CaptionActivity
import fenvolor.com.captionplus.ui.activity.contestDetails.ContestDetailsActivity
import fenvolor.com.captionplus.ui.activity.contests.ContestActivity
import fenvolor.com.captionplus.ui.activity.fullScreenCaption.FullScreenCaptionActivity
import fenvolor.com.captionplus.ui.activity.game.GameActivity
import fenvolor.com.captionplus.ui.activity.notification.NotificationActivity
import fenvolor.com.captionplus.ui.activity.search.SearchActivity
import fenvolor.com.captionplus.ui.activity.selectLanguage.SelectLanguageActivity
import fenvolor.com.captionplus.ui.activity.storyFull.StoryFullActivity
import fenvolor.com.captionplus.ui.activity.storyIdeas.StoryIdeasActivity
import fenvolor.com.captionplus.ui.activity.userInfo.UserInfoActivity
import fenvolor.com.captionplus.ui.dialogs.ProgressDialog
import fenvolor.com.captionplus.utils.Config
import retrofit2.Response

object NotificationHandler {

    fun handle(activity: FragmentActivity) {

        if (activity.intent != null) {

            when (activity.intent.getStringExtra("Todo")) {

                "openCategory" -> {
                    // Target is comma-separated; the second value is the category id
                    loadCategoryData(activity,activity.intent.getStringExtra("Target")!!)
                }


                "openCopied" -> {

                    // "openCopied", "openShared", "openLiked", "sharedCaption" and "captionLiked"
                    // all run this same code: they open the full-screen caption with "Target"
                    // passed as "captionPayload".
                    val intent1 = Intent(activity, FullScreenCaptionActivity::class.java)
                    intent1.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent1.putExtra("captionPayload", activity.intent.getStringExtra("Target"))
                    activity.startActivity(intent1)

                }

                "openShared" -> {

                    val intent1 = Intent(activity, FullScreenCaptionActivity::class.java)
                    intent1.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent1.putExtra("captionPayload", activity.intent.getStringExtra("Target"))
                    activity.startActivity(intent1)

                }


                "openLiked" -> {

                    val intent1 = Intent(activity, FullScreenCaptionActivity::class.java)
                    intent1.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent1.putExtra("captionPayload", activity.intent.getStringExtra("Target"))
                    activity.startActivity(intent1)

                }


                "openContestWinner" -> {

                    // This opens the same details screen as "openContest" with a target, but it
                    // adds the "openContestWinner" flag set to true and uses
                    // FLAG_ACTIVITY_NEW_TASK, which the "openContest" branch does not set.
                    val intent1 = Intent(activity, ContestDetailsActivity::class.java)
                    intent1.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent1.putExtra("contest_id", activity.intent.getStringExtra("Target"))
                    intent1.putExtra(
                            "openContestWinner",
                            true
                    )
                    activity.startActivity(intent1)

                }

                "openNotification" -> {

                    val intent1 = Intent(activity, NotificationActivity::class.java)
                    intent1.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    activity.startActivity(intent1)
                }

                "openLanguage" -> {

                    val intent1 = Intent(activity, SelectLanguageActivity::class.java)
                    intent1.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    activity.startActivity(intent1)
                }

                "openStory" -> {

                    val intent1 = Intent(activity, StoryFullActivity::class.java)
                    intent1.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent1.putExtra("story_id", activity.intent.getStringExtra("Target"))
                    activity.startActivity(intent1)
                }

                "openStoryIdeas" -> {

                    val intent1 = Intent(activity, StoryIdeasActivity::class.java)
                    intent1.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    activity.startActivity(intent1)
                }

                "openGame" -> {
                    // Unlike most branches, no intent flags are set here, and "Target" is passed
                    // as "game_url".
                    val intent = Intent(activity, GameActivity::class.java);
                    intent.putExtra("game_url", activity.intent.getStringExtra("Target"))
                    activity.startActivity(intent)
                }

                "openContest" -> {

                    val target = activity.intent.getStringExtra("Target")

                    // A null or empty target opens the contest list; otherwise "Target" is treated
                    // as a contest id, e.g. "42" opens ContestDetailsActivity with contest_id
                    // "42".
                    if (target.isNullOrEmpty()) {
                        activity.startActivity(Intent(activity, ContestActivity::class.java))
                    } else {
                        val intent1 = Intent(activity, ContestDetailsActivity::class.java)
                        intent1.putExtra(
                                "contest_id",
                                activity.intent.getStringExtra("Target")
                        )
                        activity.startActivity(intent1)
                    }
                }

                "openWebview" -> {
                    val target = activity.intent.getStringExtra("Target")
                    // The !! throws NullPointerException when "Target" is absent, before
                    // openWebview's try block is entered, so its catch does not cover this case.
                    openWebview(activity, target!!)
                }

                "sharedCaption" -> {

                    val intent1 = Intent(activity, FullScreenCaptionActivity::class.java)
                    intent1.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent1.putExtra("captionPayload", activity.intent.getStringExtra("Target"))
                    activity.startActivity(intent1)

                }

                "viewedProfile" -> {
                    val target = activity.intent.getStringExtra("Target")
                    // Here "Target" is taken whole as a user id; it is not split on commas as in
                    // the category branches.
                    loadUserData(activity, target!!)
                }

                "openBrowser" -> {
                    val target = activity.intent.getStringExtra("Target")
                    Config.openUrl(activity, target!!)
                }

                "openSubcategoryCaption" -> {
                    val target = activity.intent.getStringExtra("Target")
                    // "Target" must hold at least two comma-separated values, because
                    // loadSubCategoryData reads index 0 and index 1.
                    loadSubCategoryData(activity, target!!)
                }

                "captionLiked" -> {
                    val intent1 = Intent(activity, FullScreenCaptionActivity::class.java)
                    intent1.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent1.putExtra("captionPayload", activity.intent.getStringExtra("Target"))
                    activity.startActivity(intent1)
                }

                "SpecificCaption" -> {
                    val intent1 = Intent(activity, FullScreenCaptionActivity::class.java)
                    intent1.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    // "SpecificCaption" and "singleCaption" pass "Target" under "caption_id"
                    // rather than "captionPayload", so the caption screen receives an id rather
                    // than a payload.
                    intent1.putExtra("caption_id", activity.intent.getStringExtra("Target"))
                    activity.startActivity(intent1)
                }

                "singleCaption" -> {
                    val intent1 = Intent(activity, FullScreenCaptionActivity::class.java)
                    intent1.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent1.putExtra("caption_id", activity.intent.getStringExtra("Target"))
                    activity.startActivity(intent1)
                }

                "openAppWithoutImage" -> {

                }

                "openApp" -> {

                }
                "searchTag" -> {
                    // "Target" becomes the search screen's "search_term", and no intent flags are
                    // set.
                    val intent = Intent(activity, SearchActivity::class.java);
                    intent.putExtra("search_term", activity.intent.getStringExtra("Target"));
                    activity.startActivity(intent);
                }

            }

        }
    }

    /**
     * Any exception from Uri.parse or Config.openWebView is printed and swallowed, so a failing
     * URL leaves the user on the current screen with no message.
     */
    fun openWebview(activity: Activity, url: String) {
        try {
            val uri = Uri.parse(url)
            Config.openWebView(activity, uri)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends {"details":{"cat_id":…},"offset":"0"} and opens CaptionActivity with the first
     * returned category. For Target "3,15", cat_id is "15". A Target with no comma throws
     * IndexOutOfBoundsException inside the coroutine, and the NetworkException handlers do not
     * catch it.
     */
    private fun loadCategoryData(activity: Activity, target: String) {

        GlobalScope.launch(Dispatchers.IO) {

            // The value is declared outside the try so it can be assigned inside it. The
            // return@launch in the catch is what guarantees it is assigned before the second try
            // reads it.
            val response: Response<CaptionCategoryPojo>

            try {
                val requestObject = JsonObject()
                val requestObjectDetails = JsonObject()
                requestObjectDetails.addProperty("cat_id", target.split(",")[1])
                requestObject.add("details", requestObjectDetails)
                requestObject.addProperty("offset", "0")
                response = CaptionPlusClient.getInstance(activity)
                        .readCaptionCategories(requestObject)
            } catch (e: NetworkException) {
                CustomToast.getInstance().setCustomToast(activity, e.localizedMessage)
                return@launch
            }
            try {
                // handleResponse can return null or throw NetworkException. A screen is opened
                // only for a non-null reply whose success flag is set; any other reply ends the
                // coroutine silently.
                val responseArray = ResponseHandler(response).handleResponse(activity)
                if (responseArray != null && responseArray.success) {
                    val intent = Intent(activity, CaptionActivity::class.java)
                    // Only the first category is sent. If categoryData is empty, indexing throws
                    // an exception that is not a NetworkException.
                    intent.putExtra("category", responseArray.categoryData[0] as Serializable)
                    activity.startActivity(intent)
                }
            } catch (e: NetworkException) {
                CustomToast.getInstance().setCustomToast(activity, e.localizedMessage)
            }

        }

    }

    /**
     * This is public, unlike loadCategoryData. Index 0 of Target is the category id and index 1 is
     * forwarded as "subcategory": "12,7" requests cat_id "12" and opens CaptionActivity with
     * subcategory "7".
     */
    fun loadSubCategoryData(activity: Activity, target: String) {

        GlobalScope.launch(Dispatchers.IO) {

            val response: Response<CaptionCategoryPojo>

            try {
                val requestObject = JsonObject()
                val requestObjectDetails = JsonObject()
                requestObjectDetails.addProperty("cat_id", target.split(",")[0])
                requestObject.add("details", requestObjectDetails)
                requestObject.addProperty("offset", "0")
                response = CaptionPlusClient.getInstance(activity)
                        .readCaptionCategories(requestObject)
            } catch (e: NetworkException) {
                CustomToast.getInstance().setCustomToast(activity, e.localizedMessage)
                return@launch
            }
            try {
                val responseArray = ResponseHandler(response).handleResponse(activity)

                if (responseArray != null && responseArray.success) {
                    // The activity start is posted to the Main dispatcher here, while
                    // loadCategoryData calls startActivity directly from the IO coroutine.
                    GlobalScope.launch(Dispatchers.Main) {

                        val intent = Intent(activity, CaptionActivity::class.java)
                        intent.putExtra("category", responseArray.categoryData[0] as Serializable)
                        intent.putExtra("subcategory", target.split(",")[1])
                        activity.startActivity(intent)

                    }
                }
            } catch (e: NetworkException) {
                CustomToast.getInstance().setCustomToast(activity, e.localizedMessage)
            }

        }

    }

    /**
     * Shows a progress dialog on the calling thread before the request starts. The
     * "progressDialog" tag given here is the same tag both dismissal paths use, so they must stay
     * in step.
     */
    private fun loadUserData(activity: FragmentActivity, target: String) {

        Config.showDialogFragment(activity, ProgressDialog(), "progressDialog")

        GlobalScope.launch(Dispatchers.IO) {

            val response: Response<ReadUserPojo>

            try {
                val requestObject = JsonObject()
                val requestObjectDetails = JsonObject()

                // The request has the same shape as the category calls, with user_id in place of
                // cat_id.
                requestObjectDetails.addProperty("user_id", target)

                requestObject.add("details", requestObjectDetails)

                requestObject.addProperty("offset", "0")

                response = CaptionPlusClient.getInstance(activity).readUser(requestObject)

            } catch (e: NetworkException) {
                CustomToast.getInstance().setCustomToast(activity, e.localizedMessage)
                // Fragment dismissal is posted to the Main dispatcher because the coroutine is
                // running on an IO thread.
                GlobalScope.launch(Dispatchers.Main) {
                    Config.dismissFragment(activity, "progressDialog")
                }
                return@launch
            }

            try {
                val responseArray = ResponseHandler(response).handleResponse(activity)

                if (responseArray != null && responseArray.success) {

                    val intent = Intent(activity, UserInfoActivity::class.java)
                    // Only the first entry of details is passed. use_leaderBoard_model is set to
                    // false for UserInfoActivity.
                    intent.putExtra("user", responseArray.details[0] as Serializable)
                    intent.putExtra("use_leaderBoard_model", false)

                    activity.startActivity(intent)
                }

                // The dialog is dismissed whether or not the read succeeded, but not when
                // handleResponse throws.
                GlobalScope.launch(Dispatchers.Main) {
                    Config.dismissFragment(activity, "progressDialog")
                }

            } catch (e: NetworkException) {
                // Only a toast is shown on this path.
                CustomToast.getInstance().setCustomToast(activity, e.localizedMessage)
            }

        }

    }
}
