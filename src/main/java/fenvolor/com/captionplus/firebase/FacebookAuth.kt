/*
 * Connects a Facebook login button to the app's own sign-in. When Facebook login succeeds, it asks
 * the Graph API for the user's profile. If an email comes back, it posts the profile, the locally
 * stored user id and the saved FCM token to the app server. Results reach the caller through
 * UserAuthCallback. The server path reads the "user_fcm" preference and, on success, writes
 * "user_token", "isLoggedIn" and "loginMethod", so code reading those keys depends on this flow.
 */
package fenvolor.com.captionplus.firebase

import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import fenvolor.com.captionplus.callbacks.UserAuthCallback
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.data.remote.NetworkException
import fenvolor.com.captionplus.data.remote.ResponseHandler
import fenvolor.com.captionplus.model.UserPojo
import fenvolor.com.captionplus.utils.Prefs
import org.json.JSONException
import org.json.JSONObject

object FacebookAuth {
    private const val TAG = "facebookAuth"

    /**
     * Call this before the button is pressed. The button starts login from the given fragment, and
     * the result comes back through callbackManager to the callback registered here on the shared
     * LoginManager.
     */
    fun startFacebookAuth(callbackManager: CallbackManager, button: LoginButton, fragment: Fragment, callback: UserAuthCallback, context: Context) {
        button.setPermissions(listOf("email", "public_profile"))
        button.fragment = fragment
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                Log.d(TAG, loginResult.toString())
                val accessToken = AccessToken.getCurrentAccessToken()
                // The profile lookup is asynchronous, and handleGraphResponse runs when the Graph
                // reply arrives.
                val request = GraphRequest.newMeRequest(accessToken) { json, response -> handleGraphResponse(callback, context, json, response) }
                val parameters = Bundle()
                // Only id, first_name, last_name and email are read from the reply; gender and
                // birthday are requested but not used here.
                parameters.putString("fields", "id,first_name,last_name,email,gender,birthday")
                request.parameters = parameters
                request.executeAsync()
            }

            private fun handleGraphResponse(callback: UserAuthCallback, context: Context, json: JSONObject, response: GraphResponse) {
                try {
                    // Without an email, the Facebook session is closed so the next attempt starts
                    // over, and the caller is told that login failed.
                    if (json.has("email")) {
                        val email = json.getString("email")
                        val fid = json.getString("id")
                        // Joins first and last name with one space; for example, "A" and "B" give
                        // "A B".
                        val name = json.getString("first_name") + " " + json.getString("last_name")
                        val url = "http://graph.facebook.com/$fid/picture?type=normal"
                        sendDataToServer(email, name, fid, url, callback, context)
                    } else {
                        LoginManager.getInstance().logOut()
                        callback.onAuthenticationFailure()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            override fun onCancel() {
                Log.d(TAG, "Login cancelled")
                callback.onAuthenticationFailure()
            }

            override fun onError(exception: FacebookException) {
                Log.d(TAG, "Login error" + exception.message)
                callback.onAuthenticationFailure()
            }
        })
    }

    fun logout() {
        LoginManager.getInstance().logOut()
    }

    /**
     * Runs on the IO dispatcher because it reads the local database and makes the server call,
     * then reports on the main dispatcher. Only NetworkException is caught here.
     */
    internal fun sendDataToServer(userEmail: String, userName: String, userFid: String, userDp: String, callback: UserAuthCallback, context: Context) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val dao = AppDataBase.getAppDatabase(context).captionDao()
                val user = dao.getUserDetails()
                val `object` = JsonObject()
                `object`.addProperty("user_fid", userFid)
                `object`.addProperty("user_id", user.userId)
                `object`.addProperty("user_email", userEmail)
                `object`.addProperty("user_name", userName)
                `object`.addProperty("user_dp", userDp)
                `object`.addProperty("user_fcm", Prefs.getString("user_fcm"))
                val response = CaptionPlusClient.getInstance(context).register(`object`)
                val userPojo = ResponseHandler<UserPojo>(response).handleResponse(context)
                GlobalScope.launch(Dispatchers.Main) {
                    // A null result and success false both count as failure. On success, the token
                    // and login flags are saved before the caller is notified, so the callback can
                    // already read them.
                    if (userPojo != null && userPojo.success) {
                        Prefs.putString("user_token", userPojo.userToken)
                        Prefs.putBoolean("isLoggedIn", true)
                        Prefs.putString("loginMethod", "loginFacebook")
                        // Only the first entry of userDetails is passed on.
                        callback.onSuccessAuthentication(userPojo.userDetails[0])
                    } else {
                        callback.onAuthenticationFailure()
                    }
                }
            } catch (networkException: NetworkException) {
                networkException.localizedMessage
                GlobalScope.launch(Dispatchers.Main) {
                    callback.onAuthenticationFailure()
                }
            }
        }
    }
}
