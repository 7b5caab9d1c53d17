/*
 * Signs a Google account into Firebase, registers it with the app's backend, then sends the
 * locally stored languages, and reports the outcome through a UserAuthCallback. Control runs from
 * startAuthentication, through Firebase credential sign-in, to sendDataToServer and then
 * updateLanguage. The network calls run in IO coroutines, and each callback is posted to the main
 * dispatcher. A failure before or during registration is reported as onAuthenticationFailure. Once
 * registration succeeds, the callback always gets onSuccessAuthentication, even if the language
 * update fails. getGoogleSignInClient supplies the ID token that sign-in needs, and logout signs
 * out of Google and then Firebase.
 */
package fenvolor.com.captionplus.firebase

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.callbacks.UserAuthCallback
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.data.remote.NetworkException
import fenvolor.com.captionplus.data.remote.ResponseHandler
import fenvolor.com.captionplus.model.UserModel
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Prefs

object GoogleAuth {
    private const val TAG: String = "authstatus"
    val RC_SIGN_IN_GOOGLE:Int = 2

    /**
     * Runs only when no Firebase user is signed in; otherwise it returns at once without calling
     * the callback.
     */
    fun startAuthentication(account: GoogleSignInAccount, callback: UserAuthCallback, context: Context) {
        var mAuth = FirebaseAuth.getInstance()
        // Only the account's ID token is used and no access token is passed; the token is present
        // because getGoogleSignInClient requests it.
        val credential = GoogleAuthProvider.getCredential(account.idToken, null)
        if (mAuth.currentUser == null) {
            mAuth.signInWithCredential(credential)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        // The login flags are stored once the server registration below succeeds.
                        // The !! assertions throw if the account lacks an id, email or display
                        // name; a null photo URL is sent as the text "null".
                        sendDataToServer(context, account.id!!,account.email!!,account.displayName!!,account.photoUrl.toString(), callback)
                    } else {
                        // A failed Firebase task ends the flow here, so no backend request is
                        // made.
                        callback.onAuthenticationFailure()
                    }
                }
                .addOnCanceledListener { callback.onAuthenticationFailure() }
        }
    }

    /**
     * Builds a new client on every call, requesting the ID token for the default_web_client_id
     * resource and the email address that startAuthentication reads from the account.
     */
    fun getGoogleSignInClient(fragmentActivity: FragmentActivity): GoogleSignInClient {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(fragmentActivity.getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        return GoogleSignIn.getClient(fragmentActivity, gso)
    }

    fun logout(fragmentActivity: FragmentActivity){
        // Firebase sign-out waits for the Google sign-out task to complete; the complete listener
        // fires whether that task succeeded or failed.
        getGoogleSignInClient(fragmentActivity).signOut().addOnCompleteListener {
            FirebaseAuth.getInstance().signOut()

        }
    }

    /**
     * Reads the local user row on the IO dispatcher; it supplies the userId for registration and,
     * later, the languages for updateLanguage.
     */
    private fun sendDataToServer(context: Context,gid:String,email:String,name:String,userDp:String,callback: UserAuthCallback){
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val user = AppDataBase.getAppDatabase(context).captionDao().getUserDetails()

                val jsonObject  = JsonObject()
                jsonObject.addProperty("user_gid",gid)
                jsonObject.addProperty("user_id",user.userId)
                jsonObject.addProperty("user_email",email)
                jsonObject.addProperty("user_name",name)
                jsonObject.addProperty("user_dp",userDp)
                // The FCM token is read from preferences at call time, so the backend receives
                // whatever value was last saved there.
                jsonObject.addProperty("user_fcm",Prefs.getString("user_fcm"))
                val response = CaptionPlusClient.getInstance(context).register(jsonObject)//register the Google account details to add or update the profile
                // A null result or a success flag other than true takes the failure branch below.
                val userPojo = ResponseHandler(response).handleResponse(context)
                if (userPojo?.success == true) {
                    // The login flags and token are saved before the language update runs.
                    Prefs.putBoolean("isLoggedIn", true)
                    Prefs.putString("loginMethod", "loginGoogle")
                    Prefs.putString("user_token",userPojo.userToken)
                    // Passes the id from the first userDetails entry returned by the server, while
                    // the local user row still supplies the languages and serves as the fallback
                    // result.
                    updateLanguage(context, userPojo?.userDetails!![0].userId,user, callback)
                }else GlobalScope.launch(Dispatchers.Main) { callback.onAuthenticationFailure() }
            }catch (e: NetworkException){
                e.localizedMessage
                // Only NetworkException is caught here; the callback is posted to Main because the
                // caller handles it there.
                GlobalScope.launch(Dispatchers.Main) { callback.onAuthenticationFailure() }
            }
        }
    }

    /**
     * Every outcome reports success: the server's first returned user when the reply succeeds, or
     * the local user when the reply fails or the network throws.
     */
    fun updateLanguage(context: Context,userId:String,user:UserModel, callback: UserAuthCallback){//send the user's preferred languages to the server
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val jsonObject=JsonObject()
                jsonObject.addProperty("user_id",userId)
                jsonObject.addProperty("optype", "Add")
                // The languages come from the local user row, formatted by
                // Config.getCommaSeparatedLang, and are sent with optype "Add".
                jsonObject.addProperty("user_lang", Config.getCommaSeparatedLang(user.userLang))

                val userLangResponse = CaptionPlusClient.getInstance(context).updateUser(jsonObject)
                val userLangReply = ResponseHandler(userLangResponse).handleResponse(context)

                if (userLangReply?.success==true) {
                    GlobalScope.launch(Dispatchers.Main) {
                        callback.onSuccessAuthentication(userLangReply?.userDetails!![0])
                    }
                }else{
                    GlobalScope.launch(Dispatchers.Main) {
                        callback.onSuccessAuthentication(user)
                    }
                }

            } catch (e: NetworkException) {
                // Here the login has already been saved, so a language-sync error falls back to
                // the local user and is not reported as a failure.
                e.printStackTrace()
                GlobalScope.launch(Dispatchers.Main) {
                    callback.onSuccessAuthentication(user)
                }
            }
        }

    }

}
