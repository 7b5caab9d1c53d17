/*
 * Builds a JSON contribution from the caption, optional image, category, contest and subcategory
 * plus the stored user's details, sends it to the server, then updates the editor on the main
 * thread. Success hides the spinner, posts a sticky refresh event and closes the activity; a
 * server error shows its message; network and other failures hide the spinner.
 */
package fenvolor.com.captionplus.ui.activity.captionEditor

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.data.remote.NetworkException
import fenvolor.com.captionplus.data.remote.ResponseHandler
import fenvolor.com.captionplus.model.CaptionCategory
import fenvolor.com.captionplus.model.Contest
import fenvolor.com.captionplus.model.CreateCaptionPojo
import fenvolor.com.captionplus.model.RefreshContribution
import fenvolor.com.captionplus.model.SubcategoryData
import fenvolor.com.captionplus.utils.Config
import org.greenrobot.eventbus.EventBus

suspend fun submitContribution(
    context: Context, postUrl: String?,
    caption: String?,
    category: CaptionCategory?,
    instaLink: String,
    contest: Contest?,
    subcategory: SubcategoryData?,
    activity: CaptionEditorActivity,
    language: String
) {
    try {
        val json = JsonObject()

        val userDetails = AppDataBase.getAppDatabase(context).captionDao().getUserDetails()

        when {
            // A null or empty postUrl makes a text-only entry; otherwise the image URL is sent and
            // card_type marks it as an image caption.
            postUrl.isNullOrEmpty() -> {
                json.addProperty("caption", caption)
            }
            else -> {
                json.addProperty("image_url_app", postUrl)
                json.addProperty("caption", caption)
                json.addProperty("card_type", "imageCaption")
            }
        }
        // With no category, Gson stores these two keys as JSON null rather than leaving them out.
        json.addProperty("category_oid", category?._id)
        json.addProperty("category_name", category?.catName)
        json.addProperty("country", Config.getCountryName(context))
        // Every @ is removed, so "@my_page" becomes "my_page".
        json.addProperty("contributor_link", instaLink.replace("@", ""))
        json.addProperty("contributor", userDetails.userGid)
        json.addProperty("contributor_identity", userDetails.userDp)
        contest?.let {
            json.addProperty("contest_id", it.id)
        }
        json.addProperty("lang", language)
        // New contributions are always submitted as pending.
        json.addProperty("status", "pending")
        // Subcategory fields and optype Add are sent only when a subcategory is given, as
        // contest_id is only sent with a contest.
        subcategory?.let {
            json.addProperty("sub_category_oid", it.id)
            json.addProperty("sub_category_name", it.subcatName)
            json.addProperty("optype", "Add")
        }

        val response = CaptionPlusClient.getInstance(context).createCaptionPublic(json)
        val pojo = ResponseHandler<CreateCaptionPojo>(response).handleResponse(context)

        // View and toast calls are posted to the main dispatcher so they run on the UI thread
        // whatever dispatcher called this.
        GlobalScope.launch(Dispatchers.Main) {
            if (pojo != null && pojo.success) {
                activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                // Sticky posting keeps the event so a subscriber that registers after this point
                // still receives it.
                EventBus.getDefault().postSticky(RefreshContribution())
                activity.supportFinishAfterTransition()
            } else {
                activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                // A null pojo only hides the spinner, with no message.
                if (pojo != null) {
                    CustomToast.getInstance().setCustomToast(context, pojo.message + " Please try again.")
                }
            }
        }
    } catch (e: NetworkException) {
        // NetworkException is caught first, so only it gets the connection toast.
        GlobalScope.launch(Dispatchers.Main) {
            activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            CustomToast.getInstance().setCustomToast(context, "No Internet connection.")
        }
    } catch (e: java.lang.Exception) {
        // Any other exception is logged and the spinner is hidden.
        e.printStackTrace()
        GlobalScope.launch(Dispatchers.Main) {
            activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        }
    }
}
