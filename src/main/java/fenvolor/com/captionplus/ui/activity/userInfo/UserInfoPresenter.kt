/*
 * Fetches a user's rank on a background coroutine and hands it to the attached view on the main
 * thread, showing a no-internet state when the request raises NetworkException.
 */
package fenvolor.com.captionplus.ui.activity.userInfo

import android.content.Context
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.data.remote.NetworkException
import fenvolor.com.captionplus.data.remote.ResponseHandler
import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl

class UserInfoPresenter : BaseMvpPresenterImpl<UserInfoContract.View>(), UserInfoContract.Presenter {

    override fun loadRank(context: Context, userId: String) {
        // Network work runs on Dispatchers.IO, and each result goes back through its own Main
        // launch because Android views may only be updated on the UI thread.
        GlobalScope.launch(Dispatchers.IO) {

            try {

                val jsonObject = JsonObject().also {
                    it.addProperty("user_id", userId)
                    it.addProperty("offset", 0)
                }

                val res = CaptionPlusClient.getInstance(context).readUserRank(userId)
                val response = ResponseHandler(res).handleResponse(context)
                GlobalScope.launch(Dispatchers.Main) {
                    // A null response, or one without success, shows nothing; mView is nullable,
                    // so a detached view is skipped.
                    if (response != null && response.success) {
                        mView?.showUserRank(response.yourRank.toLong())
                    }
                }
            } catch (networkException: NetworkException) {
                GlobalScope.launch(Dispatchers.Main) { mView?.showNoInternet() }
            } catch (exception: java.lang.Exception) {
                exception.printStackTrace()
            }

        }
    }

}
