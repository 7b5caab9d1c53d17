/*
 * Gets the device's FCM token, registers a new anonymous user with the server, and on success
 * stores the returned token, login flags and user record before telling the view. The Firebase
 * task gets two listeners: the completion listener runs on success and on failure, and the failure
 * listener runs only on failure. Each launches its own IO coroutine and posts results back on
 * Main. A failed token task therefore reaches the server once, through the failure listener, with
 * the shared request still empty.
 */
package fenvolor.com.captionplus.ui.dialogs.logout

import android.app.Activity

import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.JsonObject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.data.remote.NetworkException
import fenvolor.com.captionplus.data.remote.ResponseHandler
import fenvolor.com.captionplus.model.UserPojo
import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl
import fenvolor.com.captionplus.utils.Prefs

class LogoutPresenter:BaseMvpPresenterImpl<LogoutContract.View>(), LogoutContract.Presenter {
    override fun registerAnonymously(activity: Activity) {
        // Both listeners share this request. It holds user_fcm only if the token was read, so the
        // failure path sends it empty.
        val reqJson = JsonObject()
        FirebaseMessaging.getInstance().token.addOnCompleteListener {
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    // it.result throws if the token task failed. The generic catch below absorbs
                    // that, and the failure listener then registers and answers the view.
                    reqJson.addProperty("user_fcm", it.result)
                    Prefs.putString("user_fcm", it.result)
                    val response = CaptionPlusClient.getInstance(activity).register(reqJson)
                    val pojo: UserPojo? =
                        ResponseHandler<UserPojo>(response).handleResponse(activity)
                    // Prefs, the database insert and the view callback all run on Main, so the
                    // view is only touched from the main thread as the contract requires.
                    GlobalScope.launch(Dispatchers.Main) {
                        // On a null or unsuccessful response nothing is saved and the view is
                        // told of the failure.
                        if (pojo != null && pojo.success) {
                            // These three keys mark the session as anonymous, so a later logout in
                            // LogoutDialog skips the Google and Facebook sign-out.
                            Prefs.putString("user_token", pojo.userToken)
                            Prefs.putBoolean("isLoggedIn", true)
                            Prefs.putString("loginMethod", "loginAnonymous")
                            AppDataBase.getAppDatabase(activity).captionDao()
                                .insertUser(pojo.userDetails[0])
                            mView?.onRegisterSuccess()
                        } else mView?.onRegisterFailed("Something went wrong, please try again")
                    }
                } catch (e: NetworkException) {
                    // A NetworkException carries its own text, which the view shows as it is.
                    GlobalScope.launch(Dispatchers.Main) { mView?.onRegisterFailed(e.localizedMessage) }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // A failed token task stays silent here, so the view gets one answer from the
                    // failure listener rather than two.
                    if (it.isSuccessful) GlobalScope.launch(Dispatchers.Main) { mView?.onRegisterFailed("Something went wrong, please try again") }
                }
            }
        }.addOnFailureListener {
            // Without an FCM token, register with an empty request
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    val response = CaptionPlusClient.getInstance(activity).register(reqJson)
                    val pojo: UserPojo? =
                        ResponseHandler<UserPojo>(response).handleResponse(activity)
                    GlobalScope.launch(Dispatchers.Main) {
                        if (pojo != null && pojo.success) {
                            Prefs.putString("user_token", pojo.userToken)
                            Prefs.putBoolean("isLoggedIn", true)
                            Prefs.putString("loginMethod", "loginAnonymous")
                            AppDataBase.getAppDatabase(activity).captionDao()
                                .insertUser(pojo.userDetails[0])
                            mView?.onRegisterSuccess()
                        } else mView?.onRegisterFailed("Something went wrong, please try again")
                    }
                } catch (e: NetworkException) {
                    GlobalScope.launch(Dispatchers.Main) { mView?.onRegisterFailed(e.localizedMessage) }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Any other error in the path without a token also reports the generic
                    // message, so the dialog can leave its progress state.
                    GlobalScope.launch(Dispatchers.Main) { mView?.onRegisterFailed("Something went wrong, please try again") }
                }
            }
        }
    }
}
