/*
 * Reads the pending dynamic link from an activity's intent and routes it by the path segment after
 * the host. Story, caption and contest links open their detail screens with the id as an extra,
 * and referral links register the user anonymously. The referral route chains an FCM token fetch,
 * a register call on a background coroutine, and writes to Prefs and the local database when the
 * server reports success. Results arrive asynchronously through Task listeners, so handle returns
 * before any screen opens.
 */
package fenvolor.com.captionplus.firebase

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.data.remote.ResponseHandler
import fenvolor.com.captionplus.model.UserPojo
import fenvolor.com.captionplus.ui.activity.contestDetails.ContestDetailsActivity
import fenvolor.com.captionplus.ui.activity.fullScreenCaption.FullScreenCaptionActivity
import fenvolor.com.captionplus.ui.activity.storyFull.StoryFullActivity
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Prefs

object DynamicLinkHandler {

    fun handle(activity: Activity){
        // getDynamicLink yields the inner deep link, not the outer share URL; passing activity to
        // the success listener scopes it to that activity, so the callback is removed when the
        // activity stops.
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(activity.intent)
            .addOnSuccessListener(activity) { pendingDynamicLinkData ->

                // Get deep link from result (may be null if no link is found)

                if (pendingDynamicLinkData != null && pendingDynamicLinkData.link != null) {

                    // The try covers only the synchronous routing; exceptions thrown later inside
                    // the token callbacks or coroutines are not caught here.
                    try {
                        val dynamicLink = pendingDynamicLinkData.link.toString()
                        val parts =
                            dynamicLink.split("/").dropLastWhile { it.isEmpty() }
                                .toTypedArray()
                        // A type that matches no branch opens nothing.
                        when (parts[3]) {
                            "article" -> {
                                val intentStory =
                                    Intent(activity, StoryFullActivity::class.java)
                                // Only the segment directly after the type is passed, unchanged,
                                // as a String extra; anything after a further slash is dropped.
                                intentStory.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                intentStory.putExtra("story_id", parts[4])
                                activity.startActivity(intentStory)
                            }
                            "mycaptions" -> {
                            }
                            "caption" -> {
                                // Caption and contest links follow the article pattern, differing
                                // only in target activity and extra key.
                                val captionDetails =
                                    Intent(activity, FullScreenCaptionActivity::class.java)
                                captionDetails.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                captionDetails.putExtra("caption_id", parts[4])
                                activity.startActivity(captionDetails)
                            }
                            "contest" -> {
                                val contestDetails =
                                    Intent(activity, ContestDetailsActivity::class.java)
                                contestDetails.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                contestDetails.putExtra("contest_id", parts[4])
                                activity.startActivity(contestDetails)
                            }
                            "appShare" -> {
                                // Registration runs only when a connection is available; otherwise
                                // the referral is dropped and not retried later.
                                if (Config.checkInternetConnection(activity)) {
                                    // reqJson is shared by both token callbacks; a Task fires
                                    // either its success or its failure listener, so referee_id is
                                    // added once.
                                    val reqJson = JsonObject()
                                    FirebaseMessaging.getInstance().token
                                        .addOnSuccessListener { token ->
                                            reqJson.addProperty("user_fcm", token)
                                            // user_fcm is added only on a successful token
                                            // fetch. The failure path sends reqJson with
                                            // referee_id alone.
                                            reqJson.addProperty("referee_id", parts[4])

                                            // The token is cached in Prefs before the register
                                            // call, so it is kept even if registration later
                                            // fails.
                                            Prefs.putString("user_fcm", token)

                                            // GlobalScope on Dispatchers.IO keeps the network call
                                            // and database insert off the main thread, and this
                                            // coroutine is not cancelled when the activity
                                            // finishes.
                                            GlobalScope.launch(Dispatchers.IO) {
                                                val response = CaptionPlusClient.getInstance(
                                                    activity
                                                ).register(
                                                    reqJson
                                                )
                                                val data = ResponseHandler<UserPojo>(
                                                    response
                                                ).handleResponse(activity)

                                                // A null result or a false success flag leaves Prefs
                                                // and the database unchanged.
                                                if (data != null) {
                                                    if (data.success) {
                                                        // These three Prefs writes, together with the stored
                                                        // user row, mark the device as logged in through the
                                                        // anonymous method; the first entry of userDetails
                                                        // becomes the local user.
                                                        Prefs.putString(
                                                            "user_token",
                                                            data.userToken
                                                        )
                                                        Prefs.putBoolean(
                                                            "isLoggedIn",
                                                            true
                                                        )

                                                        Prefs.putString(
                                                            "loginMethod",
                                                            "loginAnonymous"
                                                        )

                                                        AppDataBase.getAppDatabase(activity)
                                                            .captionDao().insertUser(data.userDetails[0])
                                                    }
                                                }

                                            }
                                        }
                                        .addOnFailureListener {
                                            // Registers without a token when it could not be fetched
                                            reqJson.addProperty("referee_id", parts[4])
                                            // Apart from leaving user_fcm out of both the request
                                            // and Prefs, this block repeats the success path step
                                            // for step, so a change to one has to be copied to the
                                            // other.
                                            GlobalScope.launch(Dispatchers.IO) {
                                                val response = CaptionPlusClient.getInstance(
                                                    activity
                                                ).register(
                                                    reqJson
                                                )
                                                val data = ResponseHandler<UserPojo>(
                                                    response
                                                ).handleResponse(activity)

                                                if (data != null) {
                                                    if (data.success) {
                                                        Prefs.putString(
                                                            "user_token",
                                                            data.userToken
                                                        )
                                                        Prefs.putBoolean(
                                                            "isLoggedIn",
                                                            true
                                                        )

                                                        Prefs.putString(
                                                            "loginMethod",
                                                            "loginAnonymous"
                                                        )

                                                        AppDataBase.getAppDatabase(activity)
                                                            .captionDao().insertUser(data.userDetails[0])
                                                    }
                                                }

                                            }
                                        }
                                }

                            }
                        }
                    } catch (e: Exception) {
                        // A malformed link or a failed activity start is only printed, so nothing
                        // opens and no error reaches the user.
                        e.printStackTrace()
                    }

                } else {
                    // Reached when the intent carries no dynamic link, for example a normal
                    // launch; nothing is routed.
                    Log.d("else", "getDynamicLink: no link found")
                }
            }
            .addOnFailureListener { e -> Log.w("Fail", "getDynamicLink:onFailure", e) }
    }

}
