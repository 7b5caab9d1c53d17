/*
 * Fetches one caption, or one user's data, from the remote client and hands the result to the
 * attached view. Each load nests its id under "details" in a JSON request, makes the call on the
 * IO dispatcher, then posts the result to the view on the main dispatcher. A NetworkException
 * leads to showNoInternet, and any other exception is only printed.
 */
package fenvolor.com.captionplus.ui.activity.fullScreenCaption

import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.data.remote.NetworkException
import fenvolor.com.captionplus.data.remote.ResponseHandler
import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl

class FullScreenCaptionPresenter : BaseMvpPresenterImpl<FullScreenCaptionContract.View>(),
    FullScreenCaptionContract.Presenter {

    override fun loadCaptionById(
        fragmentActivity: FragmentActivity,
        captionId: String
    ) {

        // GlobalScope ties the request to no lifecycle, so it runs to the end even if the screen
        // closes; mView is null-checked when the result arrives.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val reqObj = JsonObject()
                val detObj = JsonObject()
                detObj.addProperty("caption_id", captionId)
                // The request body is {"details":{"caption_id":captionId}}.
                reqObj.add("details", detObj)

                val response = CaptionPlusClient.getInstance(fragmentActivity).readCaption(reqObj)
                val captionPojo =
                    ResponseHandler(response).handleResponse(fragmentActivity)
                // View calls are moved to Main because Android views must be touched on the UI
                // thread.
                GlobalScope.launch(Dispatchers.Main) {
                    if (captionPojo != null) {
                        // Only the first entry is shown; a failed or empty reply reaches the view
                        // as nothing at all.
                        if (captionPojo.success && captionPojo.captionData.isNotEmpty()) {
                            mView?.showCaption(captionPojo.captionData[0])
                        }
                    }
                }

            } catch (e: NetworkException) {
                GlobalScope.launch(Dispatchers.Main) {
                    mView?.showNoInternet()
                }
            } catch (ex: Exception) {
                // Other failures are only printed, so the view gets no callback.
                ex.printStackTrace()
            }
        }
    }

    override fun loadUserData(
        fragmentActivity: FragmentActivity,
        userId: String,
        action: String?
    ) {

        GlobalScope.launch(Dispatchers.IO) {
            try {
                val reqObj = JsonObject()
                val detObj = JsonObject()
                detObj.addProperty("user_id", userId)
                reqObj.add("details", detObj)
                // The offset is always the string "0" here.
                reqObj.addProperty("offset", "0")

                val response = CaptionPlusClient.getInstance(fragmentActivity).readUser(reqObj)
                val readUserPojo =
                    ResponseHandler(response).handleResponse(fragmentActivity)
                GlobalScope.launch(Dispatchers.Main) {
                    if (readUserPojo != null) {
                        if (readUserPojo.success) {
                            // action is never sent to the server; it is handed back to the view
                            // unchanged with the details.
                            mView?.showCaptionLikedByUser(readUserPojo.details, action)
                        }
                    }
                }
            } catch (e: NetworkException) {
                GlobalScope.launch(Dispatchers.Main) {
                    mView?.showNoInternet()
                }
            } catch (ex: Exception) {
                // As above, the view gets no callback for this failure.
                ex.printStackTrace()
            }
        }
    }
}
