/*
 * Drives the Love category's caption list against StandInServer to check favourites and upvotes.
 * After a tap, each test first asserts the count text on the row, which changes at once. It then
 * polls with waitFor until the server's user record and the user row in the local database both
 * reflect the change. Between opposite taps, quiet() holds the test until the app's requests stop
 * arriving, so a toggle never overlaps the calls of the one before it.
 */
package fenvolor.com.captionplus.ui.activity.caption

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.ui.dialogs.login.LoginDialog
import fenvolor.com.captionplus.utils.Prefs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer

/** Favourite / unfavourite (anonymous users sign in first); upvote. */
class FavouriteUpvoteTest : CaptionScreens() {

    /**
     * A getter, so every read queries the database again; waitFor lambdas therefore see rows the
     * app writes during the test.
     */
    private val localUser get() = AppDataBase.getAppDatabase(app).captionDao().userDetails
    /**
     * Matches on the local user's userId, so first throws NoSuchElementException while the server
     * holds no user with that id.
     */
    private fun serverUser() = StandInServer.users.first { it["user_id"].asString == localUser.userId }
    private fun View.count(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun anAnonymousUserSignsInThroughTheLoginDialogAndFavourites() {
        anonymousUser()
        val screen = openCategory("Love")
        val text = captionText("cap1001")
        val oid = caption("cap1001")["_id"].asString
        // While anonymous, this first tap opens the LoginDialog and does not favourite; the count
        // is only checked after the sign-in below.
        screen.captionList().row(text).tap(R.id.favorite_ll)
        screen.shown<LoginDialog>()!!.requireView().findViewById<View>(R.id.signinGoogle).performClick()
        // Robolectric runs no started activity, so the sign-in activity the dialog launched is
        // answered by hand with RESULT_OK and an empty Intent.
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
        waitFor("the Google sign-in") { Prefs.getString("loginMethod") == "loginGoogle" && screen.shown<LoginDialog>() == null }

        val row = screen.captionList().row(text)
        row.tap(R.id.favorite_ll)
        // 86 is one above the 85 this caption shows when not favourited, which the untap below and
        // the last test both assert.
        assertEquals("86", row.count(R.id.favorite_count))
        waitFor("the favourite on the server") { serverUser()["user_favourites"].toString().contains(oid) }
        waitFor("the favourite in the local user") { localUser.userFavourites.any { it.captionId == "cap1001" } }
        // Without this pause, the untap could overlap the favourite's requests, and the server
        // check after it could pass or fail by timing alone.
        quiet()

        row.tap(R.id.favorite_ll)
        assertEquals("85", row.count(R.id.favorite_count))
        waitFor("the favourite gone from the server") { !serverUser()["user_favourites"].toString().contains(oid) }
        waitFor("the favourite gone locally") { localUser.userFavourites.none { it.captionId == "cap1001" } }
    }

    @Test
    fun anUpvoteReachesTheServerAndTheLocalUser() {
        StandInServer.edit { db -> db.table("captions").first { it["caption_id"].asString == "cap1002" }.addProperty("upvote", 3) }
        signedInAs(ROHAN)
        val row = openCategory("Love").captionList().row(captionText("cap1002"))
        row.tap(R.id.upvote_ll)
        assertEquals("4", row.count(R.id.upvote_count))
        val oid = caption("cap1002")["_id"].asString
        waitFor("the upvote on the server") { serverUser()["user_UpVotes"].toString().contains(oid) && caption("cap1002")["upvote"].asInt == 4 }
        waitFor("the upvote in the local user") { localUser.userUpVotes.any { it.captionId == "cap1002" } }
    }

    @Test
    fun favouritingAgainAfterRemovingItScoresTheCaptionOnlyOnceEachWay() {
        signedInAs(ROHAN)
        val row = openCategory("Love").captionList().row(captionText("cap1001"))
        val oid = caption("cap1001")["_id"].asString
        // Each tap toggles on the local user, which the server's reply replaces: the next tap waits for it.
        for (round in 1..2) {
            row.tap(R.id.favorite_ll)
            waitFor("favourite $round") { serverUser()["user_favourites"].toString().contains(oid) }
            quiet()
            row.tap(R.id.favorite_ll)
            waitFor("unfavourite $round") { !serverUser()["user_favourites"].toString().contains(oid) }
            quiet()
        }
        // Four taps make only two update_caption_public requests, and the count ends back at 85,
        // so the caption was neither scored twice nor left raised.
        assertEquals(2, StandInServer.requests.count { it.path == "/update_caption_public" })
        assertEquals(85, caption("cap1001")["favourites"].asInt)
    }

    /** Waits until the app has sent nothing to the server for half a second. */
    private fun quiet() {
        // seen starts at -1, which no request count can equal, so the first poll always records
        // the current count and restarts the clock.
        var seen = -1
        var since = System.currentTimeMillis()
        waitFor("the calls to settle") {
            val now = StandInServer.requests.size
            if (now != seen) { seen = now; since = System.currentTimeMillis() }
            // Example: with 7 requests at t=0 and none after, polls keep returning false until t
            // passes 500 ms. An 8th request at t=300 moves since to 300, so the wait ends after
            // 800.
            System.currentTimeMillis() - since > 500
        }
    }
}
