/*
 * Submits a caption-completion entry for a contest from the completion row. It stops early,
 * without any request, if the login is anonymous or the row shows no username. Otherwise it builds
 * a JSON body from the arguments, the stored user details and the country, sends it through
 * CaptionPlusClient and passes the reply to ResponseHandler. Each branch, including both catch
 * blocks, hides the progress bar, and view changes are posted to the main thread.
 */
package fenvolor.com.captionplus.ui.activity.contestDetails.fragments.latestEntries

import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity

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
import fenvolor.com.captionplus.ui.activity.contestDetails.fragments.latestEntries.LatestEntriesFragmentFollowAdapter.CompleteCaptionContestViewHolder
import fenvolor.com.captionplus.ui.dialogs.login.LoginDialog
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.Prefs

suspend fun submitContribution(holder: CompleteCaptionContestViewHolder, caption: String?,
                               activity: FragmentActivity, categoryName: String,
                               instaLink: String, contestId: String?) {
    try {
        // A non-null caption is stored in the shared constant before any check, so it is kept even
        // when submission stops early. It is cleared only after a successful submit.
        if (caption != null) {
            Constants.TEXT_FOR_CAPTION_COMPLETION = caption
        }
        // Anonymous users get the login dialog instead, and the submit button is shown again.
        if (Prefs.getString("loginMethod") == "loginAnonymous") {
            activity.runOnUiThread {
                holder.containerView
                    .findViewById<AppCompatTextView>(R.id.submitBtn).visibility =
                    View.VISIBLE
                holder.containerView
                    .findViewById<ProgressBar>(R.id.completeCaptionProgressBar).visibility =
                    View.GONE
                Config.showFragment(
                    activity.supportFragmentManager,
                    LoginDialog(),
                    LoginDialog.TAG
                )
                holder.setUserNameAndDp(activity)
            }
            return
        }
        // The username is read from the row's text view, not from stored data. Null or empty text
        // stops the submit with a prompt to edit the profile.
        val userName = holder.containerView
                .findViewById<AppCompatTextView>(R.id.userName).text
        when {
            userName.isNullOrEmpty() -> {
                activity.runOnUiThread {
                    holder.containerView
                        .findViewById<AppCompatTextView>(R.id.submitBtn).visibility =
                        View.VISIBLE
                    holder.containerView
                        .findViewById<ProgressBar>(R.id.completeCaptionProgressBar).visibility =
                        View.GONE
                    CustomSnackbar.openEditableProfile("Please add your Instagram username in your profile", activity)
                    holder.setUserNameAndDp(activity)
                }
                return
            }
            else -> {
                val jsonObject = JsonObject()
                // User details come from the local database, and their userGid and userDp fill the
                // contributor fields below.
                val userDetails = AppDataBase.getAppDatabase(activity)
                    .captionDao().userDetails
                // A null or empty caption is left out of the body rather than sent as an empty
                // string.
                if (caption != null && caption.isNotEmpty()) {
                    jsonObject.addProperty("caption", caption)
                }
                jsonObject.addProperty("category_name", categoryName)
                jsonObject.addProperty("country", Config.getCountryName(activity))
                jsonObject.addProperty("contributor_link",
                    instaLink.replace("@", ""))
                jsonObject.addProperty("contributor", userDetails.userGid)
                jsonObject.addProperty("contributor_identity", userDetails.userDp)
                // contest_id is sent only when it is known, while status is always "pending".
                if (contestId != null) {
                    jsonObject.addProperty("contest_id", contestId)
                }
                jsonObject.addProperty("status", "pending")
                val getResponse =
                    CaptionPlusClient.getInstance(activity)
                        .createCaptionCompletion(jsonObject)
                // handleResponse may return null, and the check below treats null like a failed
                // reply.
                val handleResponse =
                    ResponseHandler(getResponse).handleResponse(activity)
                // Handling of the result is switched to the main thread because it changes views.
                GlobalScope.launch(Dispatchers.Main) {
                    // On success only the progress bar is hidden and the stored caption text is
                    // cleared. The submit button is not shown again.
                    if (handleResponse?.success == true) {
                        CustomToast.getInstance()
                            .setCustomToast(activity, "Entry submitted")
                        holder.containerView
                            .findViewById<ProgressBar>(R.id.completeCaptionProgressBar).visibility =
                            View.GONE
                        Constants.TEXT_FOR_CAPTION_COMPLETION = ""
                    } else {
                            // On failure the button comes back and the server message is shown, or
                            // a generic one if there is none. runOnUiThread runs this at once,
                            // since the code is already on the main thread.
                            activity.runOnUiThread {
                                holder.containerView
                                    .findViewById<AppCompatTextView>(R.id.submitBtn).visibility =
                                    View.VISIBLE
                            holder.containerView
                                .findViewById<ProgressBar>(R.id.completeCaptionProgressBar).visibility =
                                View.GONE

                            //showing custom toast
                            CustomToast.getInstance().setCustomToast(activity, handleResponse?.message ?: "Something went wrong, please try again")
                        }
                    }
                }
            }
        }
    } catch (e: NetworkException) {
        // NetworkException is caught before the general Exception, so it gets its own network
        // message.
        GlobalScope.launch(Dispatchers.Main) {
            holder.containerView.findViewById<AppCompatTextView>(R.id.submitBtn).visibility = View.VISIBLE
            holder.containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar).visibility = View.GONE
            CustomToast.getInstance().setCustomToast(activity, "Network error, please try again")
        }
    } catch (e: Exception) {
        // Any other exception is printed, and the row is reset with a generic message.
        e.printStackTrace()
        activity.runOnUiThread {
            holder.containerView.findViewById<AppCompatTextView>(R.id.submitBtn).visibility = View.VISIBLE
            holder.containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar).visibility = View.GONE
            CustomToast.getInstance().setCustomToast(activity, "Something went wrong, please try again")
        }
    }
}
