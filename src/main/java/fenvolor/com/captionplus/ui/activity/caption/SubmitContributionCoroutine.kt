/*
 * Submits a caption contribution for one feed item and keeps that item's submit button and
 * progress bar in step with the outcome. The object is built with the caption, category, link and
 * an optional contest id, then invoked as a suspend function. It stores any caption in a shared
 * constant and blocks anonymous logins with the login dialog. It blocks users whose shown user
 * name is empty with a profile prompt. Otherwise it posts a JSON body and reports the reply. Each
 * refusal or failure path shows the submit button again and hides the progress bar on the main
 * thread.
 */
package fenvolor.com.captionplus.ui.activity.caption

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
import fenvolor.com.captionplus.ui.dialogs.login.LoginDialog
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.Prefs

class SubmitContributionCoroutine(
    private val caption: String?,
    private val holder: CaptionsFeedFollowAdapter.CompleteCaptionContestViewHolder,
    private val context: FragmentActivity,
    private val categoryName: String,
    private val instaLink: String,
    private val contestId: String?
) {
    /**
     * View changes are always posted to the main thread through runOnUiThread or a
     * Dispatchers.Main launch, because views may only be touched there while this body may run
     * elsewhere.
     */
    suspend operator fun invoke() {
        try {
            if (caption != null)
                // Stored before any check, so the typed text stays in the shared constant even
                // when the login or profile check stops the submission.
                Constants.TEXT_FOR_CAPTION_COMPLETION = caption
            // Anonymous users cannot contribute: the progress bar is swapped back for the button
            // and the login dialog is shown instead of posting.
            if (Prefs.getString("loginMethod") == "loginAnonymous")
                context.runOnUiThread {
                    holder.containerView.findViewById<AppCompatTextView>(R.id.submitBtn).visibility =
                        View.VISIBLE
                    holder.containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar).visibility =
                        View.GONE
                    Config.showFragment(
                        context.supportFragmentManager,
                        LoginDialog(),
                        LoginDialog.TAG
                    )
                    holder.setUserNameAndDp(context)
                }
            else {
                // If a user has not added their instagram account.
                val name =
                    holder.containerView.findViewById<AppCompatTextView>(R.id.userName).text
                // The displayed user name text stands in as the check, so both null and empty text
                // stop the submission here.
                if (name.isNullOrEmpty()) {
                    context.runOnUiThread {
                        holder.containerView.findViewById<AppCompatTextView>(R.id.submitBtn).visibility =
                            View.VISIBLE
                        holder.containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar).visibility =
                            View.GONE
                        CustomSnackbar.openEditableProfile(
                            "Please add your Instagram username in your profile",
                            context
                        )
                        holder.setUserNameAndDp(context)
                    }
                } else {
                    val jsonObject = JsonObject()
                    val user = AppDataBase.getAppDatabase(context).captionDao().getUserDetails()
                    // A null or empty caption is left out of the body instead of being sent as an
                    // empty value; contest_id is likewise sent only when it is not null.
                    if (!caption.isNullOrEmpty())
                        jsonObject.addProperty("caption", caption)
                    jsonObject.addProperty("category_name", categoryName)
                    jsonObject.addProperty("country", Config.getCountryName(context))
                    // Every "@" is removed, so a link given as "@name" is sent as "name".
                    jsonObject.addProperty(
                        "contributor_link",
                        instaLink.replace("@", "")
                    )
                    jsonObject.addProperty("contributor", user.userGid)
                    jsonObject.addProperty("contributor_identity", user.userDp)
                    if (contestId != null)
                        jsonObject.addProperty("contest_id", contestId)
                    // New entries are always sent with the pending status.
                    jsonObject.addProperty("status", "pending")
                    val response =
                        CaptionPlusClient.getInstance(context)
                            .createCaptionCompletion(jsonObject)
                    // A null result from the handler goes to the failure branch below, which then
                    // shows the generic message.
                    val completeCaptionResponse =
                        ResponseHandler(response).handleResponse(context)
                    // This launch is not awaited, so invoke can return before the toast and view
                    // updates run.
                    GlobalScope.launch(Dispatchers.Main) {
                        if (completeCaptionResponse?.success == true) {
                            CustomToast.getInstance()
                                .setCustomToast(
                                    context,
                                    "Entry submitted"
                                )
                            holder.containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar).visibility =
                                View.GONE
                            // Cleared only on success, so after a failed attempt the stored text
                            // is kept.
                            Constants.TEXT_FOR_CAPTION_COMPLETION = ""
                        } else {
                            // This block already runs on the main dispatcher, so runOnUiThread
                            // executes it immediately.
                            context.runOnUiThread {
                                holder.containerView.findViewById<AppCompatTextView>(R.id.submitBtn).visibility =
                                    View.VISIBLE
                                holder.containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar).visibility =
                                    View.GONE
                                CustomToast.getInstance()
                                    .setCustomToast(
                                        context,
                                        completeCaptionResponse?.message ?: "Something went wrong, please try again"
                                    )
                            }
                        }
                    }
                }
            }
        } catch (e: NetworkException) {
            // Network failures only restore the button and hide the progress bar; this branch
            // shows no message itself.
            GlobalScope.launch(Dispatchers.Main) {
                holder.containerView.findViewById<AppCompatTextView>(R.id.submitBtn).visibility =
                    View.VISIBLE
                holder.containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar).visibility =
                    View.GONE
            }
        } catch (e: Exception) {
            // Any other error is printed, and the button is restored without a message to the
            // user.
            e.printStackTrace()
            context.runOnUiThread {
                holder.containerView.findViewById<AppCompatTextView>(R.id.submitBtn).visibility =
                    View.VISIBLE
                holder.containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar).visibility =
                    View.GONE
            }
        }
    }
}
