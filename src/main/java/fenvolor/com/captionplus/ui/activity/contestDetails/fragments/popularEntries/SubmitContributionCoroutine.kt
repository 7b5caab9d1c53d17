/*
 * Submits a user's entry to a caption-completion contest from a list row. The draft caption is
 * kept in a shared constant. Anonymous users get the login dialog, and users whose row shows no
 * username are sent to edit their profile. Everyone else has a JSON body built from the arguments
 * and locally stored user details, which is then posted. Every outcome hides the row's progress
 * bar, and each failure path also shows the submit button again.
 */
package fenvolor.com.captionplus.ui.activity.contestDetails.fragments.popularEntries

import android.annotation.SuppressLint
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
import retrofit2.Response

@SuppressLint("ResourceType")
suspend fun submitContributionCoroutine(
        contestCaption: String?,
        holder: PopularEntriesFragmentFollowAdapter.CompleteCaptionContestViewHolder,
        activity: FragmentActivity,
        captionName: String,
        instaLink: String,
        contestId: String?

) {
    try {
        // The draft is stored before any check, so it survives the login or profile detour and is
        // cleared only after a successful submit.
        if (contestCaption != null) {
            Constants.TEXT_FOR_CAPTION_COMPLETION = contestCaption
        }

        // Anonymous sessions stop here, before any database read or network call.
        if (Prefs.getString("loginMethod") == "loginAnonymous") {
            activity.runOnUiThread {
                holder.containerView.findViewById<AppCompatTextView>(R.id.submitBtn)!!.visibility = View.VISIBLE
                holder.containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar)!!.visibility = View.GONE
                Config.showFragment(activity.supportFragmentManager, LoginDialog(), LoginDialog.TAG)
                holder.setUserNameAndDp(activity)
            }
        } else {
            // The check reads the userName view on the row, not stored profile data; null or empty
            // text blocks submission.
            if (holder.containerView.findViewById<AppCompatTextView>(R.id.userName)!!
                            .text == null || holder.containerView.findViewById<AppCompatTextView>(R.id.userName)!!.text!!.isEmpty()
            ) {
                activity.runOnUiThread {
                    holder.containerView.findViewById<AppCompatTextView>(R.id.submitBtn)!!.visibility = View.VISIBLE
                    holder.containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar)!!.visibility = View.GONE
                    CustomSnackbar.openEditableProfile("Please add your Instagram username in your profile", activity)
                    holder.setUserNameAndDp(activity)
                }
            } else {
                val data = JsonObject()
                // The contributor and contributor_identity fields both come from this local user
                // record.
                val userDetails = AppDataBase.getAppDatabase(activity).captionDao().getUserDetails()
                // The caption key is added only for non-null, non-empty text, so an empty draft
                // sends no caption field at all.
                if (contestCaption != null) {
                    if (contestCaption.isNotEmpty()) {
                        data.addProperty("caption", contestCaption)
                    }
                }

                data.addProperty("category_name", captionName)
                data.addProperty("country", Config.getCountryName(activity))
                // Every "@" is stripped, not just a leading one: "@some@name" becomes "somename".
                data.addProperty("contributor_link", instaLink.replace("@", ""))
                data.addProperty("contributor", userDetails.userGid)
                data.addProperty("contributor_identity", userDetails.userDp)
                // A null contestId leaves the contest_id key out instead of sending null.
                if (contestId != null) data.addProperty("contest_id", contestId)
                // New entries are always sent with status "pending".
                data.addProperty("status", "pending")
                val captionPlusClient = CaptionPlusClient.getInstance(activity)
                // Errors raised here or in handleResponse as NetworkException go to the first
                // catch; any other exception goes to the generic one.
                val callCompleteContest: Response<CompleteContest> = captionPlusClient.createCaptionCompletion(data)
                val completedContest = ResponseHandler<CompleteContest>(callCompleteContest).handleResponse(activity)
                GlobalScope.launch(Dispatchers.Main) {
                    // Only an explicit success of true counts. A null result or a false or null
                    // flag goes to the error branch, which shows the server's message or a
                    // fallback.
                    if (completedContest?.success == true) {
                        CustomToast.getInstance().setCustomToast(activity, "Entry submitted")
                        // On success only the progress bar is hidden, and the submit button is not
                        // shown again.
                        holder.containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar)!!.visibility = View.GONE
                        Constants.TEXT_FOR_CAPTION_COMPLETION = ""
                    } else {
                        activity.runOnUiThread {
                            holder.containerView.findViewById<AppCompatTextView>(R.id.submitBtn)!!.visibility = View.VISIBLE
                            holder.containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar)!!.visibility = View.GONE
                            CustomToast.getInstance().setCustomToast(activity, completedContest?.message ?: "Something went wrong, please try again")
                        }

                    }
                }
            }
        }
    } catch (e: NetworkException) {
        // NetworkException is caught before the general Exception, so network failures get their
        // own message.
        GlobalScope.launch(Dispatchers.Main) {
            holder.containerView.findViewById<AppCompatTextView>(R.id.submitBtn)!!.visibility = View.VISIBLE
            holder.containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar)!!.visibility = View.GONE
            CustomToast.getInstance().setCustomToast(activity, "Network error, please try again")
        }
    } catch (e: Exception) {
        // Any other failure is logged and then handled like a network error, but with a generic
        // message.
        e.printStackTrace()
        activity.runOnUiThread {
            holder.containerView.findViewById<AppCompatTextView>(R.id.submitBtn)!!.visibility = View.VISIBLE
            holder.containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar)!!.visibility = View.GONE
            CustomToast.getInstance().setCustomToast(activity, "Something went wrong, please try again")
        }
    }
}
