/*
 * Signs in with Google, opens the edit dialog from the profile tab and sets a gender and an
 * Instagram name. It then checks that both values reach StandInServer's user row and the local DAO
 * user once the dialog closes.
 */
package fenvolor.com.captionplus.ui.dialogs.editProfile

import android.view.View
import android.widget.EditText
import android.widget.TextView
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.ui.activity.main.fragments.profile.ProfileFragment
import fenvolor.com.captionplus.ui.dialogs.login.SignInAppTest
import org.junit.Assert.assertEquals
import org.junit.Test
import standin.server.StandInServer

/** A signed-in user edits gender and Instagram name from the profile tab. */
class EditProfileTest : SignInAppTest() {

    @Test
    fun editedProfileReachesTheServerAndTheLocalUser() {
        val main = signedInWithGoogle()
        val profile = tab<ProfileFragment>(main, R.id.menu_profile)
        profile.requireView().findViewById<View>(R.id.editProfile).performClick()
        idle()
        // The edit dialog is looked up among the main activity's fragments; single fails unless
        // exactly one was added.
        val edit = main.supportFragmentManager.fragments.filterIsInstance<EditProfileFragment>().single()
        assertEquals("Local User", edit.requireView().findViewById<TextView>(R.id.userName).text.toString())

        edit.requireView().findViewById<View>(R.id.female).performClick()
        edit.requireView().findViewById<EditText>(R.id.instaId).setText("asha.writes")
        edit.requireView().findViewById<View>(R.id.updateProfile).performClick()
        // The dialog closing marks the update as done, and only then are the server and local
        // values read.
        waitFor("the edit screen to close") { main.supportFragmentManager.fragments.none { it is EditProfileFragment } }

        val stored = StandInServer.users.single { it["_id"].asString == dao.userDetails.id }
        assertEquals("Female", stored["user_gender"].asString)
        assertEquals("asha.writes", stored["user_name_insta"].asString)
        assertEquals("Female", dao.userDetails.userGender)
        assertEquals("asha.writes", dao.userDetails.userNameInsta)
    }
}
