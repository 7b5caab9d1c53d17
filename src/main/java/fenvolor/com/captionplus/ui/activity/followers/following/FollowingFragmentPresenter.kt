/*
 * Fetches the accounts followed by the locally stored user and reports the outcome to the attached
 * view. The request body has the shape {details: {follower_oid}} and is built from the database.
 * It is sent through the shared client, and the handled response decides between the list and the
 * empty state. Network failures show a toast instead.
 */
package fenvolor.com.captionplus.ui.activity.followers.following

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

class FollowingFragmentPresenter : BaseMvpPresenterImpl<FollowingFragmentContract.View>(),
    FollowingFragmentContract.Presenter {
    override fun loadFollowing(context: Context) {
        // This runs on the IO dispatcher, so database and network calls stay off the main thread,
        // and every view callback arrives on a background thread.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val object1 = JsonObject()
                val detailsObj = JsonObject()
                // If reading the stored user fails, the request is still sent, but with an empty
                // body.
                try {
                    detailsObj.addProperty(
                        "follower_oid",
                        AppDataBase.getAppDatabase(context).captionDao().userDetails.id
                    )
                    object1.add("details", detailsObj)

                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                val retrofit = CaptionPlusClient.getInstance(context)
                val response = retrofit.readFollowers(object1)

                // A null result and success == false both show the empty state.
                ResponseHandler(response).handleResponse(context = context)
                    .apply { if (this != null && success){
                        mView?.showFollowingList(this.details)
                    }else{
                        mView?.noItemFound()
                    } }

            } catch (e: NetworkException) {
                CustomToast.getInstance()
                    .setCustomToast(context, e.localizedMessage)

            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

}
