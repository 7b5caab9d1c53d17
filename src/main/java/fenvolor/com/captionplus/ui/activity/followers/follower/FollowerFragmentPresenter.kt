/*
 * Fetches the follower list from the remote API in a background coroutine and reports the result
 * to the view. The request body is built from the user id stored in the local database and sent
 * through CaptionPlusClient. ResponseHandler then unwraps the reply, and a successful result goes
 * to showFollowerList while anything else goes to noItemFound.
 */
package fenvolor.com.captionplus.ui.activity.followers.follower

import android.content.Context

import com.google.gson.JsonObject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.data.remote.NetworkException
import fenvolor.com.captionplus.data.remote.ResponseHandler
import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl

class FollowerFragmentPresenter : BaseMvpPresenterImpl<FollowerFragmentContract.View>(),
    FollowerFragmentContract.Presenter {

    override fun loadFollower(context: Context) {
        // GlobalScope binds this work to no lifecycle, and mView is called with ?. so the callback
        // is skipped when no view is set.
        GlobalScope.launch(Dispatchers.IO) {
            try {

                val jsonObj = JsonObject()
                val jsonObjDetails = JsonObject()

                try {
                    // This builds a body like {"details":{"followed_oid": id}}. If the database
                    // read throws, the error is only printed and an empty object is sent.
                    jsonObjDetails.addProperty(
                            "followed_oid",
                            AppDataBase.getAppDatabase(context).captionDao().userDetails.id
                    )
                    jsonObj.add("details", jsonObjDetails)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                val api = CaptionPlusClient.getInstance(context)
                val response = api.readFollowers(jsonObj)
                val data = ResponseHandler(response).handleResponse(context)

                // A null result and a reply with success false both lead to noItemFound.
                if (data != null && data.success) {
                    mView?.showFollowerList(data.details)
                } else
                    mView?.noItemFound()

            } catch (networkException: NetworkException) {
                // Network failures appear only as a toast with the exception's message, and no
                // View method is called for them.
                CustomToast.getInstance().setCustomToast(context, networkException.localizedMessage)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
