/*
 * Submits a caption-completion entry for a contest row, after checking the login method and that
 * the row shows a username. It runs as a suspend function: it reads user details from the local
 * database, builds a JSON body and sends it, then posts the result to the main thread to update
 * the row's submit button, progress bar and a toast. Every path except success shows the submit
 * button again and hides the progress bar; success only hides the progress bar and clears
 * TEXT_FOR_CAPTION_COMPLETION.
 */
package fenvolor.com.captionplus.ui.dialogs.contribution.follow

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

suspend fun submitContribution(
    caption: String?,
    holder: CaptionsToFollowAdapter.CompleteCaptionContestViewHolder,
    context: FragmentActivity,
    categoryName: String,
    instaLink: String,
    contestId: String?
) {

    // The caption is kept in TEXT_FOR_CAPTION_COMPLETION before any check, so it survives an early
    // return for login or profile and is cleared only after a successful submission.
    try {

        if (caption != null) {
            Constants.TEXT_FOR_CAPTION_COMPLETION = caption
        }

        // Anonymous users have to log in before submitting
        if (Prefs.getString("loginMethod") == "loginAnonymous") {
            // View changes go through runOnUiThread, since the dispatcher this suspend function
            // runs on is not fixed here.
            context.runOnUiThread {

                holder.containerView.findViewById<AppCompatTextView>(R.id.submitBtn).visibility =
                    View.VISIBLE
                holder.containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar).visibility =
                    View.GONE

                val tag = LoginDialog.TAG
                Config.showFragment(
                    context.supportFragmentManager,
                    LoginDialog(),
                    tag
                )
                holder.setUserNameAndDp(context)
            }
            return
        } else {
            // The username is read from the row's TextView; null or empty text stops submission
            // and asks the user to edit their profile.
            val userName = holder.containerView.findViewById<AppCompatTextView>(R.id.userName).text
            if (userName.isNullOrEmpty()) {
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

                return
            }
        }

        val parentObj = JsonObject()

        // This database read runs on the calling thread; userGid and userDp fill the contributor
        // fields below.
        val userDetails = AppDataBase.getAppDatabase(context).captionDao().userDetails

        // A null or empty caption leaves out the caption key; contest_id is likewise left out when
        // contestId is null.
        if (caption != null && caption.isNotEmpty()) {
            parentObj.addProperty("caption", caption)
        }
        parentObj.addProperty("category_name", categoryName)
        parentObj.addProperty("country", Config.getCountryName(context))
        // Every @ is removed, so "@name" is sent as "name".
        parentObj.addProperty("contributor_link", instaLink.replace("@", ""))
        parentObj.addProperty("contributor", userDetails.userGid)
        parentObj.addProperty("contributor_identity", userDetails.userDp)

        contestId?.let {
            parentObj.addProperty("contest_id", contestId)
        }

        parentObj.addProperty("status", "pending")

        // A null result and a result whose success is not true both take the failure branch below.
        val completeCaption =
            ResponseHandler(CaptionPlusClient.getInstance(context).createCaptionCompletion(parentObj))
                .handleResponse(context)

        // The UI update runs in a new main-thread coroutine on GlobalScope, so this function
        // returns without waiting for it.
        GlobalScope.launch(Dispatchers.Main) {
            if (completeCaption?.success == true) {
                CustomToast.getInstance().setCustomToast(
                    context,
                    "Entry submitted"
                )

                holder.containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar).visibility =
                    View.GONE

                Constants.TEXT_FOR_CAPTION_COMPLETION = ""
            } else {
                context.runOnUiThread {

                    holder.containerView.findViewById<AppCompatTextView>(R.id.submitBtn).visibility =
                        View.VISIBLE
                    holder.containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar).visibility =
                        View.GONE

                    // A message from the server is shown when present, otherwise the generic text.
                    CustomToast.getInstance().setCustomToast(
                        context,
                        completeCaption?.message ?: "Something went wrong, please try again"
                    )
                }

            }
        }
    } catch (e: NetworkException) {
        // NetworkException is caught before Exception so that connectivity failures get their own
        // message; in the other order the general catch would take them.
        GlobalScope.launch(Dispatchers.Main) {
            holder.containerView.findViewById<AppCompatTextView>(R.id.submitBtn).visibility =
                View.VISIBLE
            holder.containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar).visibility =
                View.GONE
            CustomToast.getInstance().setCustomToast(
                context,
                "No internet connection, please try again"
            )
        }
    } catch (e: Exception) {
        // Any other exception is logged and the row is reset the same way, with a generic message.
        e.printStackTrace()
        GlobalScope.launch(Dispatchers.Main) {
            holder.containerView.findViewById<AppCompatTextView>(R.id.submitBtn).visibility =
                View.VISIBLE
            holder.containerView.findViewById<ProgressBar>(R.id.completeCaptionProgressBar).visibility =
                View.GONE
            CustomToast.getInstance().setCustomToast(
                context,
                "Something went wrong, please try again"
            )
        }
    }

}
