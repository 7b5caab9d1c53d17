/*
 * Runs the settings screen's account actions in the background: newsletter subscribe and
 * unsubscribe, account deletion, and re-registration as an anonymous user. Each action builds a
 * JSON request, sends it through CaptionPlusClient on an IO coroutine and passes the response to
 * ResponseHandler. Prefs, the local database and the view change only when that result is non-null
 * and its success flag is true. A successful deletion with internet logs out of the recorded
 * provider, wipes Prefs and three tables, then calls registerAnonymously, which registers a new
 * user and restarts at MainActivity.
 */
package fenvolor.com.captionplus.ui.activity.settings

import android.content.Context
import android.content.Intent
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.data.remote.NetworkException
import fenvolor.com.captionplus.data.remote.ResponseHandler
import fenvolor.com.captionplus.firebase.FacebookAuth
import fenvolor.com.captionplus.firebase.GoogleAuth
import fenvolor.com.captionplus.model.SuccessPojo
import fenvolor.com.captionplus.model.UserPojo
import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl
import fenvolor.com.captionplus.ui.activity.main.MainActivity
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Prefs

/**
 * Keeps no fields of its own. mView comes from the base presenter and is called with a safe call,
 * so view updates are skipped while no view is attached.
 */
class SettingsPresenter : BaseMvpPresenterImpl<SettingsContract.View>(), SettingsContract.Presenter {
    override fun unSubscribeNewsLetter(context: Context, email: String, name: String) {

        // GlobalScope is not cancelled with the screen, so the request finishes even after the
        // activity closes. The toast and view callback below are called from this IO thread.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val user = AppDataBase.getAppDatabase(context).captionDao().userDetails
                val reqJson = JsonObject()
                reqJson.addProperty("user_email",email)
                reqJson.addProperty("user_name",name)
                // optype names the operation for the server. subscribeNewsLetter sends the same
                // two fields with "subscribe".
                reqJson.addProperty("optype","unsubscribe")


                val apiClient = CaptionPlusClient.getInstance(context)
                val response = apiClient.unSubscribeNewsLetter(reqJson)
                val successPojo: SuccessPojo? =
                    ResponseHandler(response).handleResponse(context)


                // A null result or a false success flag changes nothing and shows no toast here.
                if (successPojo?.success == true) {
                    // The "newsletter" flag keeps the subscription state that the view is told
                    // about next.
                    Prefs.putBoolean("newsletter", false)
                    mView?.handleNewsLetterTextState(false)

                    CustomToast.getInstance().setCustomToast(context, successPojo.message)
                }


            } catch (e: NetworkException) {
                // Only NetworkException is caught, so any other exception escapes this coroutine.
                CustomToast.getInstance().setCustomToast(context, e.localizedMessage)
            }

        }
    }
    override fun subscribeNewsLetter(context: Context, email:String, name:String) {
        GlobalScope.launch(Dispatchers.IO) {

            try {
                val user = AppDataBase.getAppDatabase(context).captionDao().userDetails
                val reqJson = JsonObject()
                reqJson.addProperty("user_email",email)
                reqJson.addProperty("user_name",name)
                reqJson.addProperty("optype","subscribe")
                val apiClient = CaptionPlusClient.getInstance(context)
                val response = apiClient.subscribeNewsLetter(reqJson)
                val successPojo: SuccessPojo? =
                    ResponseHandler(response).handleResponse(context)


                // On success this mirrors the unsubscribe path with the flag set true, but it
                // shows the toast before updating the view.
                if (successPojo?.success == true) {
                    Prefs.putBoolean("newsletter",true)
                    CustomToast.getInstance().setCustomToast(context, successPojo.message)
                    mView?.handleNewsLetterTextState(true)

                }
            } catch (e: NetworkException) {
                CustomToast.getInstance().setCustomToast(context, e.localizedMessage)
            }
        }
    }

    override fun deleteAccount(context: SettingsActivity) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                // The deletion request identifies the account by the stored user row's email and
                // its three id fields.
                val user = AppDataBase.getAppDatabase(context).captionDao().userDetails
                val reqJson = JsonObject()
                reqJson.addProperty("user_email",user.userEmail)
                reqJson.addProperty("user_oid",user.id)
                reqJson.addProperty("user_gid",user.userGid)
                reqJson.addProperty("user_id",user.userId)
                val apiClient = CaptionPlusClient.getInstance(context)
                val response = apiClient.deleteUserAccount(reqJson)
                val successPojo: SuccessPojo? =
                    ResponseHandler(response).handleResponse(context)

                // The server has already deleted the account here. Local cleanup then runs only if
                // the connectivity check passes, because anonymous registration follows and needs
                // the network. Otherwise the local data stays and "No Internet" is shown.
                if (successPojo?.success == true) {
                    if (Config.checkInternetConnection(context)){
                        // Only the Google and Facebook methods need a provider logout. Other
                        // stored values, such as "loginAnonymous", skip straight to the wipe.
                        val loginMethod = Prefs.getString("loginMethod")
                        if (loginMethod == "loginGoogle") {
                            GoogleAuth.logout(context)

                        } else if (loginMethod == "loginFacebook") {
                            FacebookAuth.logout()

                        }
                        // Prefs and the tables are cleared first, so registerAnonymously writes
                        // its token and user into empty storage.
                        Prefs.clear()
                        AppDataBase.getAppDatabase(context).captionDao().clearSearchHistory()
                        AppDataBase.getAppDatabase(context).captionDao().clearUserDetails()
                        AppDataBase.getAppDatabase(context).captionDao().deleteAllNotification()
                        // Returns at once, because the registration work runs in the token task's
                        // listeners.
                        registerAnonymously(context)
                    }
                    else{
                        CustomToast.getInstance().setCustomToast(context,"No Internet")
                    }

                }
            }catch (e: NetworkException) {
                CustomToast.getInstance().setCustomToast(context, e.localizedMessage)
            }
        }
    }

    override fun registerAnonymously(activity: SettingsActivity) {
        // Both listeners share this request. The success path adds user_fcm to it, while the
        // failure path sends it with no fields.
        val reqJson = JsonObject()

        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    // The complete listener also fires for a failed task. task.result then throws,
                    // which the general catch below only logs, while the failure listener sends
                    // the registration without a token.
                    reqJson.addProperty("user_fcm", task.result)
                    Prefs.putString("user_fcm", task.result)

                    val apiClient = CaptionPlusClient.getInstance(activity)
                    val response = apiClient.register(reqJson)
                    val userResponse: UserPojo? =
                        ResponseHandler(response).handleResponse(activity)

                    // The result is handled on the main thread because it starts and finishes
                    // activities.
                    GlobalScope.launch(Dispatchers.Main) {
                        if (userResponse?.success == true) {
                            Prefs.putString("user_token", userResponse.userToken)
                            Prefs.putBoolean("isLoggedIn", true)
                            Prefs.putString("loginMethod", "loginAnonymous")
                            // The first entry of userDetails is stored as the current user.
                            AppDataBase.getAppDatabase(activity).captionDao()
                                .insertUser(userResponse.userDetails[0])
                            val mainActivityIntent = Intent(activity, MainActivity::class.java)
                            // finishAffinity closes this activity and those below it in the task,
                            // so back does not return to the previous account's screens.
                            activity.finishAffinity()
                            activity.startActivity(mainActivityIntent)

                        }
                    }
                } catch (e: NetworkException) {
                    CustomToast.getInstance().setCustomToast(activity, e.localizedMessage)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }.addOnFailureListener {
            // Registers without a token. Success is handled exactly as on the token path.
            GlobalScope.launch(Dispatchers.IO) {

                try {
                    val apiClient = CaptionPlusClient.getInstance(activity)
                    val response = apiClient.register(reqJson)
                    val userResponse: UserPojo? =
                        ResponseHandler(response).handleResponse(activity)

                    GlobalScope.launch(Dispatchers.Main) {
                        if (userResponse?.success == true) {
                            Prefs.putString("user_token", userResponse.userToken)
                            Prefs.putBoolean("isLoggedIn", true)
                            Prefs.putString("loginMethod", "loginAnonymous")
                            AppDataBase.getAppDatabase(activity).captionDao()
                                .insertUser(userResponse.userDetails[0])
                            val mainActivityIntent = Intent(activity, MainActivity::class.java)
                            activity.finishAffinity()
                            activity.startActivity(mainActivityIntent)

                        }
                    }
                } catch (e: NetworkException) {
                    CustomToast.getInstance().setCustomToast(activity, e.localizedMessage)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Falls back to a fixed message when the exception carries none.
                    CustomToast.getInstance().setCustomToast(activity, e.localizedMessage ?: "Registration failed")
                }

            }
        }
    }
}
