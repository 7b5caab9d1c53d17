/*
 * Submits a caption completion entry for a contest row from a suspend function, then updates the
 * row's submit button and progress bar. Anonymous logins are sent to a login dialog. Logged-in
 * users with no Instagram username shown in the row are sent to their profile. Otherwise a JSON
 * body is built from the arguments and the stored user details, posted through CaptionPlusClient,
 * and read through ResponseHandler. View changes are posted to the main thread with runOnUiThread
 * or GlobalScope.launch(Dispatchers.Main). Every path except success shows the submit button
 * again, and every path hides the progress bar.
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
import fenvolor.com.captionplus.model.CompleteContest
import fenvolor.com.captionplus.ui.dialogs.login.LoginDialog
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.Prefs

suspend fun submitContribution(caption: String?, holder: CaptionsAdapter.CompleteCaptionContestViewHolder, context: FragmentActivity,
                               categoryName: String, instaLink: String, contestId: String?) {
    try {
        // A non-null caption is stored before any check, so it remains there when the user is sent
        // to log in or edit the profile. It is cleared only after a successful submit.
        if(caption != null)
            Constants.TEXT_FOR_CAPTION_COMPLETION = caption
        // Anonymous users have to log in before they can submit
        if(Prefs.getString("loginMethod") == "loginAnonymous"){
            // Nothing is sent on this path; the login dialog opens and the row's name and picture
            // are set again.
            context.runOnUiThread {
                holder.containerView.findViewById<AppCompatTextView>(R.id.submitBtn).visibility = View.VISIBLE
                holder.containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar).visibility = View.GONE
                Config.showFragment(context.supportFragmentManager, LoginDialog(), LoginDialog.TAG)
                holder.setUserNameAndDp(context)
            }
        }else{
            // The username comes from the text the row currently shows in userName, not from the
            // stored user details, so a blank view blocks submission.
            val instaId = holder.containerView.findViewById<AppCompatTextView>(R.id.userName).text
            if (instaId.isNullOrEmpty()){
                context.runOnUiThread {
                    holder.containerView.findViewById<AppCompatTextView>(R.id.submitBtn).visibility = View.VISIBLE
                    holder.containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar).visibility = View.GONE
                    CustomSnackbar.openEditableProfile("Please add your Instagram username in your profile", context)
                    holder.setUserNameAndDp(context)
                }
            }else{
                val obj = JsonObject()
                // userGid and userDp from this stored record become contributor and
                // contributor_identity.
                val ud = AppDataBase.getAppDatabase(context).captionDao().getUserDetails()
                // A null or empty caption is left out of the body, while category, country, link,
                // contributor and status are always sent.
                if(!caption.isNullOrEmpty())
                    obj.addProperty("caption", caption)
                obj.addProperty("category_name", categoryName)
                obj.addProperty("country", Config.getCountryName(context))
                // Every "@" is removed, e.g. "@my.handle" becomes "my.handle".
                obj.addProperty("contributor_link", instaLink.replace("@", ""))
                obj.addProperty("contributor", ud.userGid)
                obj.addProperty("contributor_identity", ud.userDp)
                // contest_id is sent only when a contest id is given.
                if (contestId != null)
                    obj.addProperty("contest_id", contestId)
                obj.addProperty("status", "pending")
                val client = CaptionPlusClient.getInstance(context)
                val data = client.createCaptionCompletion(obj)
                val handler = ResponseHandler<CompleteContest>(data)
                // A null result makes res?.success == true false, so it is treated as a failure
                // and the fallback message is shown.
                val res = handler.handleResponse(context)
                GlobalScope.launch(Dispatchers.Main) {
                    // On success only the progress bar is hidden; the submit button stays hidden
                    // and the stored caption text is reset to "".
                    if (res?.success == true) {
                        CustomToast.getInstance().setCustomToast(context, "Entry submitted")
                        holder.containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar).visibility = View.GONE
                        Constants.TEXT_FOR_CAPTION_COMPLETION = ""
                    } else {
                        // This block already runs on Dispatchers.Main, so runOnUiThread runs it at
                        // once rather than posting it.
                        context.runOnUiThread {
                            holder.containerView.findViewById<AppCompatTextView>(R.id.submitBtn).visibility = View.VISIBLE
                            holder.containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar).visibility = View.GONE
                            // The server's message is shown when there is one; otherwise the
                            // generic retry text is used.
                            CustomToast.getInstance().setCustomToast(context, res?.message ?: "Something went wrong, please try again")
                        }
                    }
                }
            }
        }
    } catch (e: NetworkException) {
        // Network errors show the submit button again and tell the user
        GlobalScope.launch(Dispatchers.Main) {
            holder.containerView.findViewById<AppCompatTextView>(R.id.submitBtn).visibility = View.VISIBLE
            holder.containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar).visibility = View.GONE
            CustomToast.getInstance().setCustomToast(context, "Network error, please try again")
        }
    } catch (e: Exception) {
        // Other failures are printed, the submit button is shown again and the user is told.
        e.printStackTrace()
        context.runOnUiThread {
            holder.containerView.findViewById<AppCompatTextView>(R.id.submitBtn).visibility = View.VISIBLE
            holder.containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar).visibility = View.GONE
            CustomToast.getInstance().setCustomToast(context, "Something went wrong, please try again")
        }
    }
}
