/*
 * Drives the Settings screen reached from the drawer, once for a Google-signed-in user and once
 * for an anonymous one. Each test checks StandInServer's rows, Prefs, the local DAO, and the
 * intents and fragments that each row produces. settingsFrom taps the drawer's settings item and
 * follows the started SettingsActivity. confirm presses the positive button of the latest dialog,
 * so it must come right after the click that opens that dialog. newsletterOf reads the subscribed
 * flag of the single newsletter row for an email and throws unless exactly one such row exists.
 */
package fenvolor.com.captionplus.ui.activity.settings

import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.model.NotificationModel
import fenvolor.com.captionplus.model.SearchHistoryModel
import fenvolor.com.captionplus.ui.activity.contests.followController
import fenvolor.com.captionplus.ui.activity.main.MainActivity
import fenvolor.com.captionplus.ui.activity.selectLanguage.SelectLanguageActivity
import fenvolor.com.captionplus.ui.dialogs.login.SignInAppTest
import fenvolor.com.captionplus.ui.dialogs.newUpdates.NewUpdatesDialog
import fenvolor.com.captionplus.utils.Prefs
import fenvolor.com.captionplus.utils.webView.WebViewerDialogFrgament
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.server.StandInServer

/** Deleting the account, the newsletter and the settings rows. */
class SettingsTest : SignInAppTest() {

    private fun settingsFrom(main: MainActivity): SettingsActivity {
        main.view<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_settings, 0)
        return follow(SettingsActivity::class.java)
    }

    private fun confirm() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_positive_btn).performClick()

    private fun newsletterOf(email: String) = StandInServer.rows("newsletter").single { it["email"].asString == email }["subscribed"].asBoolean

    @Test
    fun deletingTheAccountRemovesItOnTheServerThenClearsLocalDataAndStartsAnonymously() {
        val settings = settingsFrom(signedInWithGoogle())
        // Kept from before the deletion so the old id can be compared with the user that exists
        // afterwards.
        val google = dao.userDetails
        // Local search history and a notification are seeded so the test can show that deleting
        // the account empties both.
        dao.insertSearches(SearchHistoryModel("sunset", "caption"))
        dao.insertNotification(NotificationModel().apply { title = "Contest results" })

        settings.view<View>(R.id.deleteActBtn).performClick()
        confirm()
        // Deleting starts MainActivity again, and the checks below run after that screen is
        // brought up.
        follow(MainActivity::class.java)

        assertTrue(StandInServer.users.none { it["_id"].asString == google.id })
        assertTrue(settings.isFinishing)
        assertEquals("loginAnonymous", Prefs.getString("loginMethod"))
        // Only inequality is checked: whatever id the new anonymous user gets, it must not be the
        // deleted one.
        assertTrue(dao.userDetails.id != google.id)
        assertTrue(dao.getSearchHistory().isEmpty() && dao.loadAllNotifications().isEmpty())
        assertFalse(Prefs.getBoolean("newsletter"))
    }

    @Test
    fun theNewsletterButtonUnsubscribesAfterConfirmingAndSubscribesAgain() {
        val settings = settingsFrom(signedInWithGoogle())
        val email = dao.userDetails.userEmail
        val button = settings.view<TextView>(R.id.unSubscribeNewsBtn)
        // The signed-in user starts out subscribed, so the first tap goes through the unsubscribe
        // confirmation.
        assertTrue(newsletterOf(email))

        button.performClick()
        confirm()
        // The wait ends only when both the server row and the button label have flipped. The Prefs
        // flag is then checked to have followed them.
        waitFor("the unsubscription") { !newsletterOf(email) && button.text == "Subscribe news letter" }
        assertFalse(Prefs.getBoolean("newsletter"))

        // Subscribing again has no confirm() step: the second tap alone must flip the server row
        // and the label back.
        button.performClick()
        waitFor("the subscription") { newsletterOf(email) && button.text == "Unsubscribe news letter" }
        assertTrue(Prefs.getBoolean("newsletter"))
    }

    @Test
    fun eachRowDoesWhatItsCodeSaysForAnAnonymousUser() {
        val settings = settingsFrom(mainScreen())
        // An anonymous user has no account, so the logout, delete and newsletter rows are all
        // hidden.
        for (row in listOf(R.id.logout, R.id.deleteActBtn, R.id.unSubscribeNewsBtn)) assertEquals(View.GONE, settings.view<View>(row).visibility)
        // The version row is the app name followed by a fixed version suffix.
        assertEquals(app.getString(R.string.app_name) + " v4.5.0", settings.view<TextView>(R.id.appVersion).text.toString())
        val started = shadowOf(app)
        // Called before the row taps, so each nextStartedActivity read below is matched to the tap
        // just made.
        drainStarted()

        settings.view<View>(R.id.language).performClick()
        assertStarted(SelectLanguageActivity::class.java, started.nextStartedActivity)
        settings.view<View>(R.id.notification).performClick()
        started.nextStartedActivity.let {
            // The notification row opens the system's per-app notification settings for this
            // package.
            assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, it.action)
            assertEquals(app.packageName, it.getStringExtra(Settings.EXTRA_APP_PACKAGE))
        }
        settings.view<View>(R.id.rate).performClick()
        started.nextStartedActivity.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            // The rate row opens a view intent on this package's store page.
            assertEquals("https://play.google.com/store/apps/details?id=${app.packageName}", it.dataString)
        }
        settings.view<View>(R.id.disclaimer).performClick()
        settings.view<View>(R.id.privacy).performClick()
        idle()
        // Disclaimer and privacy each add one web-view dialog, so exactly two are expected after
        // idle.
        assertEquals(2, settings.supportFragmentManager.fragments.count { it is WebViewerDialogFrgament })

        dao.insertSearches(SearchHistoryModel("sunset", "caption"))
        settings.view<View>(R.id.clear_search).performClick()
        assertTrue(dao.getSearchHistory().isEmpty())
        // Clearing is checked in the DAO at once, while the toast is waited for.
        waitFor("the toast") { lastToast() == "Local searches cleared" }

        settings.view<View>(R.id.whatsNew).performClick()
        idle()
        assertTrue(settings.supportFragmentManager.fragments.any { it is NewUpdatesDialog })
        // Besides showing its dialog, What's new must log an analytics event whose item id is
        // whats_new.
        assertTrue(FirebaseAnalytics.getInstance(app).loggedEvents.any { it.second.getString(FirebaseAnalytics.Param.ITEM_ID) == "whats_new" })
    }

    @Test
    fun thePrivacyPageSurvivesTheScreenBeingRebuilt() {
        mainScreen().view<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_settings, 0)
        // followController keeps the controller, which recreate needs; follow alone returns only
        // the activity.
        val controller = followController(SettingsActivity::class.java)
        controller.get().view<View>(R.id.privacy).performClick()
        idle()

        // A rotation: the system rebuilds the screen and the page on it.
        assertEquals(1, controller.recreate().get().supportFragmentManager.fragments.count { it is WebViewerDialogFrgament })
    }
}
