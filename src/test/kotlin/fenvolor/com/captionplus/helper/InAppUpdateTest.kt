/*
 * Drives MainActivity's in-app update check under Robolectric. The force-update choice must come
 * from Remote Config, and once the update manager's info task completes, no update flow may have
 * been started.
 */
package fenvolor.com.captionplus.helper

import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import fenvolor.com.captionplus.firebase.RemoteConfigHelper
import fenvolor.com.captionplus.ui.dialogs.login.SignInAppTest
import fenvolor.com.captionplus.utils.Constants
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** MainActivity asks Play for an update; the immediate or flexible kind follows Remote Config. */
class InAppUpdateTest : SignInAppTest() {

    @Test
    fun theForceChoiceReadsRemoteConfigAndNoUpdateFlowStartsWithoutPlay() {
        // Set to true first so that the wait below can only end once fetched Remote Config values
        // overwrite it with false.
        Constants.isForceUpdateAvailable = true
        RemoteConfigHelper.fetchData()
        waitFor("the remote config values") { !Constants.isForceUpdateAvailable }

        val main = mainScreen()
        val answer = AppUpdateManagerFactory.create(main).appUpdateInfo
        waitFor("Play's answer") { answer.isComplete }
        assertNull(shadowOf(main).lastIntentSenderRequest)
    }
}
