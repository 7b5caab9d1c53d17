/*
 * Launches the app as a registered user and follows the splash screen's hand-off to MainActivity.
 * It checks the plan check that is sent and how a launch intent's extras are carried on. In the
 * first test, the Prefs plan values and the Constants ad flags are first set to a paid state, so
 * the server's unpaid answer shows as their reversal.
 */
package fenvolor.com.captionplus.ui.activity.splash

import android.content.Intent
import fenvolor.com.captionplus.AppTest
import fenvolor.com.captionplus.ui.activity.main.MainActivity
import fenvolor.com.captionplus.ui.activity.main.pagesOf
import fenvolor.com.captionplus.ui.activity.main.registeredUser
import fenvolor.com.captionplus.ui.activity.search.SearchActivity
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer

/** A logged-in user's launch goes straight to the main screen; the plan check asks the server. */
class ReturningLaunchTest : AppTest() {

    @Test
    fun loggedInUserGoesStraightToTheMainScreenAndThePlanCheckAnsweringUnpaidTurnsAdsBackOn() {
        val user = registeredUser()
        // A plan this user had on an earlier run (set by the test); the server no longer knows of one.
        Prefs.putString("planType", "all")
        Prefs.putBoolean("isPlanPurchased", true)
        // All four ad flags start off, so the final check passes only if the unpaid answer turns
        // each one back on.
        Constants.SHOW_INTERISTITIAL_AD = false
        Constants.SHOW_COPY_REWARDED_AD = false
        Constants.SHOW_STORY_REWARDED_AD = false
        Constants.SHOW_POST_REWARDED_AD = false

        val splash = launchApp()
        // The splash screen hands off directly to MainActivity and finishes itself.
        val next = shadowOf(app).nextStartedActivity
        assertStarted(MainActivity::class.java, next)
        assertTrue(splash.isFinishing)
        pagesOf(start(MainActivity::class.java, next))

        waitFor("the plan check") { StandInServer.requests.any { it.path == "/check_plan_expiry" } }
        // single: exactly one plan check is sent, and it carries the registered user's id.
        assertTrue(StandInServer.requests.single { it.path == "/check_plan_expiry" }.body.contains("user_oid=${user.id}"))
        waitFor("the unpaid answer to be applied") { !Prefs.getBoolean("isPlanPurchased") }
        assertEquals("", Prefs.getString("planType"))
        assertTrue(Constants.SHOW_INTERISTITIAL_AD && Constants.SHOW_COPY_REWARDED_AD && Constants.SHOW_STORY_REWARDED_AD && Constants.SHOW_POST_REWARDED_AD)
    }

    @Test
    fun aLaunchFromANotificationCarriesItsTodoToTheMainScreen() {
        registeredUser()
        start(SplashActivity::class.java, Intent(app, SplashActivity::class.java).putExtra("Todo", "searchTag").putExtra("Target", "love"))
        follow(MainActivity::class.java)
        val search = shadowOf(app).nextStartedActivity
        assertStarted(SearchActivity::class.java, search)
        assertEquals("love", search.getStringExtra("search_term"))
    }
}
