/*
 * Deletes a caption on the server from an IO coroutine, then delivers the outcome to the view on
 * Dispatchers.Main. The view gets onCaptionDeleteSuccess only when the response is non-null and
 * its success flag is true. A NetworkException gives showNoInternet, and every other outcome shows
 * a toast. mView is read with ?. at delivery, so a null view receives nothing.
 */
package fenvolor.com.captionplus.ui.dialogs.delete

import android.content.Context

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.data.remote.NetworkException
import fenvolor.com.captionplus.data.remote.ResponseHandler
import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl

class DeletePresenter : BaseMvpPresenterImpl<DeleteContract.View>(), DeleteContract.Presenter {
    override fun deleteCaption(context: Context, captionId: String, contributor: String) {
        // GlobalScope is not tied to the dialog's lifecycle, so the request keeps running after
        // the dialog closes.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val apiService = CaptionPlusClient.getInstance(context)
                val apiRequest = apiService.deleteCaption(captionId, contributor)
                val response = ResponseHandler(apiRequest).handleResponse(context)
                GlobalScope.launch(Dispatchers.Main) {
                    if (response != null && response.success) {
                        mView?.onCaptionDeleteSuccess()
                    }
                    else {
                        mView?.showToast("Caption not deleted")
                    }
                }
            }
            catch (exception: NetworkException) {
                GlobalScope.launch(Dispatchers.Main) {
                    mView?.showNoInternet()
                }
            }
            catch (exception: Exception) {
                // Errors other than NetworkException are printed and show the same toast as a
                // failed delete.
                exception.printStackTrace()
                GlobalScope.launch(Dispatchers.Main) {
                    mView?.showToast("Caption not deleted")
                }
            }
        }
    }
}
