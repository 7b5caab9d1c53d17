/*
 * Fetches follow counts for the stored user and hands them to the profile view. Each load reads
 * the user's id from the local database and wraps it as {details: {key: id}}. It sends that body
 * through the same readFollowers client call, so only the key chooses the direction: follower_oid
 * for loadFollowing, followed_oid for loadFollower. Work runs in GlobalScope on the IO dispatcher,
 * so the view is called from a background thread and may already be null by the time a reply
 * arrives.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.profile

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
import fenvolor.com.captionplus.model.ReadFollowers
import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl

class ProfilePresenter: BaseMvpPresenterImpl<ProfileContract.View>(), ProfileContract.Presenter {
  override fun loadMyCaptions() {
  }

  override fun loadFavourites() {
  }

  override fun loadFollowing(context: Context) {
    GlobalScope.launch(Dispatchers.IO) {
      try {
        val details = JsonObject()
        val requestObject = JsonObject()
        try {
          // If the database lookup throws, the trace is printed and execution still reaches the
          // request below, with details possibly not attached to requestObject.
          details.addProperty("follower_oid", AppDataBase.getAppDatabase(context).captionDao().getUserDetails().id)
          requestObject.add("details", details)
        } catch (ex: Exception) {
          ex.printStackTrace()
        }
        val response = CaptionPlusClient.getInstance(context).readFollowers(requestObject)
        val responseHandler = ResponseHandler<ReadFollowers>(response)
        // A null result or success == false falls through to showFollowing(0, false). A
        // NetworkException becomes a toast with its message, and any other exception is only
        // printed.
        val readFollowers = responseHandler.handleResponse(context)
        if (readFollowers != null) {
          if (readFollowers.success) {
            // The count is the length of the returned details list, so a reply with three entries
            // shows 3.
            mView?.showFollowing(readFollowers.details.size, readFollowers.success)
            // Leaving the coroutine here skips the zero fallback below.
            return@launch
          }
        }
        mView?.showFollowing(0, false)
      } catch (e: NetworkException) {
        CustomToast.getInstance()?.setCustomToast(context, e.localizedMessage)
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
  }

  /**
   * Follows the same flow as loadFollowing, but the id goes under followed_oid, and results and
   * failures are reported through showFollowers.
   */
  override fun loadFollower(context: Context) {
    GlobalScope.launch(Dispatchers.IO) {
      try {
        val details = JsonObject()
        val requestObject = JsonObject()
        try {
          details.addProperty("followed_oid", AppDataBase.getAppDatabase(context).captionDao().getUserDetails().id)
          requestObject.add("details", details)
        } catch (ex: java.lang.Exception) {
          ex.printStackTrace()
        }
        val response = CaptionPlusClient.getInstance(context).readFollowers(requestObject)
        val responseHandler = ResponseHandler<ReadFollowers>(response)
        val readFollowers = responseHandler.handleResponse(context)
        if (readFollowers != null) {
          if (readFollowers.success) {
            mView?.showFollowers(readFollowers.details.size, readFollowers.success)
            return@launch
          }
        }
        mView?.showFollowers(0, false)
      } catch (e: NetworkException) {
        CustomToast.getInstance()?.setCustomToast(context, e.localizedMessage)
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }

  }
}
