/*
 * Loads an Instagram profile off the main thread and reports the result back to the attached view.
 * The work runs in GlobalScope on the IO dispatcher. The raw response is passed through
 * ResponseHandler, and the outcome is posted to the Main dispatcher. mView is read with a safe
 * call, so if no view is attached the result is dropped.
 */
package fenvolor.com.captionplus.ui.activity.hdImagePreviewer

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.data.remote.InstagramApiClient
import fenvolor.com.captionplus.data.remote.NetworkException
import fenvolor.com.captionplus.data.remote.ResponseHandler
import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl

class HdImagePreviewerPresenter : BaseMvpPresenterImpl<HdImagePreviewerContract.View>(),
    HdImagePreviewerContract.Presenter {

    override fun loadUserProfile(context: Context, username: String) {

        // The network call runs on IO so it does not block the UI thread.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // fetch data....
                val response =
                    InstagramApiClient(context)
                        .getInstagramUserProfile(username.trim())
                val responseHandler = ResponseHandler(response)
                val model =
                    responseHandler.handleResponse(context)

                // A null model from handleResponse counts as not found. Each outcome is
                // re-launched on Main because the view callbacks update widgets.
                if (model != null) {
                    GlobalScope.launch(Dispatchers.Main) {
                        mView?.showLoadedImage(model)
                    }
                } else {
                    GlobalScope.launch(Dispatchers.Main) {
                        mView?.notFoundPreview()
                    }
                }

            } catch (e: NetworkException) {
                // A NetworkException shows its message as a toast. Any other exception is only
                // printed, so neither view callback runs.
                CustomToast.getInstance()
                    .setCustomToast(context, e.localizedMessage)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
