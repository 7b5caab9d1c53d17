/*
 * Submits a caption-completion entry from a contest row, with two early exits: an anonymous login
 * gets the login dialog, and an empty username gets a profile prompt. Otherwise it builds a JSON
 * body from the arguments and locally stored user details, then sends it to the server. The result
 * is handled in a main-thread coroutine. Every path except success puts the submit button back and
 * hides the progress bar. A network error and any other error each show their own toast.
 */
package fenvolor.com.captionplus.ui.activity.search.fragment.caption

import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.google.gson.JsonObject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.customView.CustomSnackbar
import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.data.remote.NetworkException
import fenvolor.com.captionplus.data.remote.ResponseHandler
import fenvolor.com.captionplus.ui.dialogs.login.LoginDialog
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.Prefs

// Sends a caption completion entry; anonymous users get the login dialog, users without a username are sent to their profile.
suspend fun CaptionFragmentSearchFollowAdapter.CompleteCaptionContestViewHolder.submitContribution(
        caption: String?,
        activity: FragmentActivity,
        categoryName: String,
        instaLink: String,
        contestId: String?) {
    try {
        // The text is stored before any branch, so it is kept even when the login or profile
        // prompt interrupts the submit; it is reset to empty only after a successful submit.
        if (caption != null) {
            Constants.TEXT_FOR_CAPTION_COMPLETION = caption
        }
        if (Prefs.getString("loginMethod") == "loginAnonymous") {
            // View changes are posted to the UI thread because this suspend function also runs
            // database and network calls and may not be on the main thread.
            activity.runOnUiThread {
                containerView.findViewById<AppCompatTextView>(R.id.submitBtn)
                        .visibility = View.VISIBLE
                containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar)
                        .visibility = View.GONE
                val supportFragmentManager: FragmentManager = activity.supportFragmentManager
                val fragment: Fragment = LoginDialog()
                val tag: String = LoginDialog.TAG
                Config.showFragment(supportFragmentManager, fragment, tag)

                setUserNameAndDp(activity)
            }
        } else {
            // The check reads the username shown in this row, not stored data, so null or empty
            // text blocks the request.
            if (containerView.findViewById<AppCompatTextView>(R.id.userName).text.isNullOrEmpty()) {
                activity.runOnUiThread {
                    containerView.findViewById<AppCompatTextView>(R.id.submitBtn)
                            .visibility = View.VISIBLE
                    containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar)
                            .visibility = View.GONE
                    CustomSnackbar.openEditableProfile("Please add your Instagram username in your profile", activity)
                    setUserNameAndDp(activity)
                }
                // The return keeps the request from being sent; the posted UI block may still run
                // after the function has returned.
                return
            }
            val obj = JsonObject()
            // The database query runs on the calling thread; its gid and dp fill the contributor
            // fields.
            val userDetails = AppDataBase.getAppDatabase(activity).captionDao().getUserDetails()

            // The caption is left out of the body when it is null or empty.
            if (caption != null && !caption.isEmpty())
                obj.addProperty("caption", caption)
            obj.addProperty("category_name", categoryName)
            obj.addProperty("country", Config.getCountryName(activity))
            // Every "@" is removed, so "@abc" is sent as "abc".
            obj.addProperty("contributor_link", instaLink.replace("@", ""))
            obj.addProperty("contributor", userDetails.userGid)
            obj.addProperty("contributor_identity", userDetails.userDp)
            if (contestId != null) {
                obj.addProperty("contest_id", contestId)
            }
            // Each new entry is sent with status "pending".
            obj.addProperty("status", "pending")
            val response = CaptionPlusClient.getInstance(activity).createCaptionCompletion(obj)

            // A null result falls into the failure branch below, the same as success == false.
            val contest = ResponseHandler(response).handleResponse(activity)

            // The caller does not wait for this coroutine; the function can return before the UI
            // is updated.
            GlobalScope.launch(Dispatchers.Main) {
                if (contest?.success == true) {
                    CustomToast.getInstance().setCustomToast(activity, "Entry submitted")
                    // On success only the progress bar is hidden; the submit button is not made
                    // visible again.
                    containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar)
                            .visibility = View.GONE
                    Constants.TEXT_FOR_CAPTION_COMPLETION =""
                } else {
                    activity.runOnUiThread {
                        containerView.findViewById<AppCompatTextView>(R.id.submitBtn)
                                .visibility = View.VISIBLE
                        containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar)
                                .visibility = View.GONE
                        // The server's message is shown when present, otherwise generic text.
                        CustomToast.getInstance()
                                .setCustomToast(activity, contest?.message ?: "Something went wrong, please try again") }
                }
            }
        }

    } catch (ne: NetworkException) {
        // This catch comes before the general one, so network failures get the connection message
        // instead of "Something went wrong".
        GlobalScope.launch(Dispatchers.Main) {
            containerView.findViewById<AppCompatTextView>(R.id.submitBtn)
                    .visibility = View.VISIBLE
            containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar)
                    .visibility = View.GONE
            CustomToast.getInstance().setCustomToast(activity, "No internet connection")
        }
    } catch (e: Exception) {
        // Any other failure is logged and leaves the row idle with a generic toast.
        e.printStackTrace()
        activity.runOnUiThread {
            containerView.findViewById<AppCompatTextView>(R.id.submitBtn)
                    .visibility = View.VISIBLE
            containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar)
                    .visibility = View.GONE
            CustomToast.getInstance().setCustomToast(activity, "Something went wrong")
        }
    }
}
