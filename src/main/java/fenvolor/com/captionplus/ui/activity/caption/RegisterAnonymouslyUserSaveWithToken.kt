package fenvolor.com.captionplus.ui.activity.caption

import android.app.Activity

import kotlinx.coroutines.CoroutineScope

import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.model.UserPojo
import fenvolor.com.captionplus.utils.Prefs

internal class RegisterAnonymouslyUserSaveWithToken (
    private val data: UserPojo?,
    private val activity: Activity
) {

    // Coroutine body run in the given scope after anonymous registration
    suspend operator fun invoke(scope: CoroutineScope) {
        // A null or unsuccessful response writes nothing, so earlier prefs and any stored user
        // stay as they were.
        if (data != null && data.success) {
            //Store User Token to Prefs
            Prefs.putString("user_token", data.userToken)
            Prefs.putBoolean("isLoggedIn",true)
            Prefs.putString("loginMethod", "loginAnonymous")

            //saving created user to Database
            val db = AppDataBase.getAppDatabase(activity)
            // Only the first user detail is stored; an empty list throws here.
            val userModel = data.userDetails[0]
            db.captionDao().insertUser(userModel)
        }
    }
}
