package fenvolor.com.captionplus.ui.dialogs.logout

import android.view.View
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.model.NotificationModel
import fenvolor.com.captionplus.ui.activity.main.MainActivity
import fenvolor.com.captionplus.ui.dialogs.login.SignInAppTest
import fenvolor.com.captionplus.utils.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import standin.server.StandInServer

/** Logging out from the drawer leaves a fresh anonymous account and restarts the main screen. */
class LogoutTest : SignInAppTest() {

    @Test
    fun logoutFromTheDrawerSignsOutClearsLocalDataAndRegistersAnonymously() {
        val main = signedInWithGoogle()
        val google = dao.userDetails
        // A stored notification gives the last check something that only clearing the local data
        // can remove.
        dao.insertNotification(NotificationModel().apply { title = "Your caption was liked" })

        main.view<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_auth, 0)
        idle()
        // single() fails if the drawer item opened no LogoutDialog, or more than one.
        val dialog = main.supportFragmentManager.fragments.filterIsInstance<LogoutDialog>().single()
        dialog.requireView().findViewById<View>(R.id.logout).performClick()
        val restarted = follow(MainActivity::class.java)

        assertTrue(main.isFinishing)
        assertEquals("loginAnonymous", Prefs.getString("loginMethod"))
        assertFalse(Prefs.getBoolean("newsletter"))
        assertNull(FirebaseAuth.getInstance().currentUser)
        val user = dao.userDetails
        assertTrue(user.id != google.id && user.userGid.isEmpty())
        // Links the token now held in prefs to its server row and to the user that row names. That
        // user must be of type Anonymous and have the local user's id, so the new account was
        // registered on the server and not only made locally.
        val owner = StandInServer.rows("tokens").single { it["token"].asString == Prefs.getString("user_token") }["user_oid"].asString
        assertEquals("Anonymous", StandInServer.users.single { it["_id"].asString == owner }["user_type"].asString)
        assertEquals(user.id, owner)
        assertTrue(dao.loadAllNotifications().isEmpty())
        assertFalse(restarted.view<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_auth).isVisible)
    }

    @Test
    fun aFailedRegistrationBringsTheLogoutCardBack() {
        val main = signedInWithGoogle()
        main.view<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_auth, 0)
        idle()
        val dialog = main.supportFragmentManager.fragments.filterIsInstance<LogoutDialog>().single()
        // With the server stopped before the tap, the anonymous registration that follows the
        // sign-out cannot succeed.
        StandInServer.stop()
        dialog.requireView().findViewById<View>(R.id.logout).performClick()

        waitFor("the logout card back") { dialog.requireView().findViewById<View>(R.id.logoutCard).visibility == View.VISIBLE }
        assertEquals(View.GONE, dialog.requireView().findViewById<View>(R.id.logoutProgress).visibility)
    }
}
