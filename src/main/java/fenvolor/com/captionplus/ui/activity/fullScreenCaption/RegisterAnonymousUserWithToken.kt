/*
 * On a successful reply, saves the anonymous login: the token, logged-in flag and login method go
 * to Prefs, then the user goes to the local database.
 */
package fenvolor.com.captionplus.ui.activity.fullScreenCaption

import android.app.Activity

import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.model.UserPojo
import fenvolor.com.captionplus.utils.Prefs

internal class RegisterAnonymousUserWithToken(private val pojo: UserPojo?, private val activity: Activity) {
    fun run() {
        if (pojo != null && pojo.success) {
            Prefs.putString("user_token", pojo.userToken)
            Prefs.putBoolean("isLoggedIn", true)
            Prefs.putString("loginMethod", "loginAnonymous")
            // A null or failed reply writes nothing; only the first detail is stored, and an empty
            // list throws.
            AppDataBase.getAppDatabase(activity).captionDao().insertUser(pojo.userDetails[0])
        }
    }
}
