/*
 * Submits a user's caption entry for a contest from a suspend context. It keeps the typed text,
 * then stops early for guest logins or rows that show no username. Otherwise it builds a JSON body
 * from the stored local user and the arguments, and sends it through CaptionPlusClient and
 * ResponseHandler. Row and toast updates are posted to the main thread. Every early exit and
 * failure path shows the submit button again and hides the progress bar, so the row can be
 * retried.
 */
package fenvolor.com.captionplus.ui.activity.completeContest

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

/**
 * View changes go through runOnUiThread or Dispatchers.Main, so the body itself may run off the
 * main thread.
 */
suspend fun submitContribution(caption: String?,holder: ContestCaptionsAdapter.CompleteCaptionContestViewHolder,
                               activity : FragmentActivity,categoryName : String,instaLink : String,contestId : String?) {
    try {

        // A null caption leaves the stored text unchanged, and the text is reset to "" only after
        // a successful submit.
        caption?.let {
            Constants.TEXT_FOR_CAPTION_COMPLETION = it
        }

        //if user is using login as guest he need to login to the app first and then able to share caption.
        if (Prefs.getString("loginMethod") == "loginAnonymous") {
            // Guest users get the login dialog instead of a request, with the row reset and its
            // user name and picture refreshed.
            activity.runOnUiThread {
                holder.containerView.findViewById<AppCompatTextView>(R.id.submitBtn).visibility = View.VISIBLE
                holder.containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar).visibility = View.GONE
                Config.showFragment(activity.supportFragmentManager,LoginDialog(),LoginDialog.TAG)
                holder.setUserNameAndDp(activity)
            }
            return
        }

        //if user don't have his Instagram username then ask him to add his Instagram username inside his profile.
        if(holder.containerView.findViewById<AppCompatTextView>(R.id.userName).text.isNullOrEmpty()) {
            // An empty userName view counts as a missing Instagram username, and the snackbar
            // leads to the editable profile.
            activity.runOnUiThread {
                holder.containerView.findViewById<AppCompatTextView>(R.id.submitBtn).visibility = View.VISIBLE
                holder.containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar).visibility = View.GONE
                CustomSnackbar.openEditableProfile("Please add your Instagram username in your profile",activity)
                holder.setUserNameAndDp(activity)
            }
            return

        }

        val captionObject = JsonObject()
        val user = AppDataBase.getAppDatabase(activity).captionDao().userDetails
        // The caption key is left out entirely when the text is null or empty.
        if(!caption.isNullOrEmpty()) {
            captionObject.addProperty("caption", caption)
        }
        captionObject.addProperty("category_name",categoryName)
        captionObject.addProperty("country", Config.getCountryName(activity))
        // Every "@" is stripped, so "@someone" is sent as "someone".
        captionObject.addProperty("contributor_link", instaLink.replace("@",""))

        // The contributor fields come from the locally stored user record, not from the arguments.
        captionObject.addProperty("contributor",user.userGid)
        captionObject.addProperty("contributor_identity",user.userDp)

        if(contestId != null) {
            captionObject.addProperty("contest_id",contestId)
        }
        captionObject.addProperty("status","pending")


        val apiCall = CaptionPlusClient.getInstance(activity)
                .createCaptionCompletion(captionObject)

        // The result may be null, and both null and a success other than true take the failure
        // branch.
        val completeContest = ResponseHandler(apiCall)
                .handleResponse(activity)

        // A new GlobalScope coroutine applies the result, so this function can return before the
        // row updates.
        GlobalScope.launch(Dispatchers.Main) {
            // On success the submit button stays hidden and only the progress bar is removed.
            if(completeContest?.success == true) {
                CustomToast.getInstance().setCustomToast(activity,"Entry submitted")
                holder.containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar).visibility = View.GONE
                Constants.TEXT_FOR_CAPTION_COMPLETION = ""


            }else {
                // Since this block already runs on Main, runOnUiThread executes it immediately;
                // the server message is shown when present, otherwise a fixed fallback.
                activity.runOnUiThread {
                    holder.containerView.findViewById<AppCompatTextView>(R.id.submitBtn).visibility = View.VISIBLE
                    holder.containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar).visibility = View.GONE
                    CustomToast.getInstance()
                            .setCustomToast(activity,completeContest?.message ?: "Something went wrong, please try again")
                }
            }
        }

    } catch (e : NetworkException){
        // A NetworkException only resets the row, with no toast or stack trace.
        GlobalScope.launch(Dispatchers.Main) {
            holder.containerView.findViewById<AppCompatTextView>(R.id.submitBtn).visibility = View.VISIBLE
            holder.containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar).visibility = View.GONE
        }
    } catch(e : Exception){
        // Any other exception is printed and the row is reset the same way.
        e.printStackTrace()
        GlobalScope.launch(Dispatchers.Main) {
            holder.containerView.findViewById<AppCompatTextView>(R.id.submitBtn).visibility = View.VISIBLE
            holder.containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar).visibility = View.GONE
        }
    }
}
