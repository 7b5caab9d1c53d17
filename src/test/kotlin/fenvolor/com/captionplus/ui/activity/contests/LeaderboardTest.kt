/*
 * Checks the leaderboard, the user's own rank card and the UserInfoActivity score card, with
 * scores read from StandInServer. The first test raises Meera's score before sign-in and walks
 * from the main screen through the contests hub to the board. It expects descending order by score
 * and ASHA's rank of 2 on both cards. The second test starts signed out, signs in with Google
 * through the login prompt, and expects the new account to receive a rank.
 */
package fenvolor.com.captionplus.ui.activity.contests

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import fenvolor.com.captionplus.AppTest
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.ui.activity.leaderboard.LeaderBoardActivity
import fenvolor.com.captionplus.ui.activity.main.MainActivity
import fenvolor.com.captionplus.ui.activity.userInfo.UserInfoActivity
import fenvolor.com.captionplus.ui.dialogs.login.LoginDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer

/** The leaderboard, my rank and my score card. */
class LeaderboardTest : AppTest() {

    /**
     * After each test, clears the screens still subscribed to the event bus, so leftover
     * activities cannot take the next test's events.
     */
    @After
    fun forgetScreens() = forgetSubscribers()

    /**
     * Returns the text of view id from each laid-out row, in adapter order.
     */
    private fun RecyclerView.texts(id: Int) = layOut().let { rv -> (0 until rv.count()).map { rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(id).text.toString() } }

    @Test
    fun leaderboardRanksByServerScoresAndShowsMyRankAndScoreCard() {
        // Meera's score becomes 50. The expected order is then Meera (50), ASHA (42), Rohan (27).
        StandInServer.edit { db -> db.table("users").single { it["_id"].asString == MEERA }.addProperty("user_score", 50) }
        signedInAs(ASHA)
        launchApp()
        shadowOf(follow(MainActivity::class.java)).clickMenuItem(R.id.menu_contest)
        val hub = follow(ContestActivity::class.java)
        // The label only gets its click listener once the hub has loaded, so the test waits for it
        // before tapping.
        waitFor("the top captioners") { hub.view<View>(R.id.leaderboardLabel).hasOnClickListeners() }
        hub.view<View>(R.id.leaderboardLabel).performClick()
        val board = follow(LeaderBoardActivity::class.java)

        val toppers = board.view<RecyclerView>(R.id.toppers)
        waitFor("the leaderboard") { toppers.count() == 3 }
        assertEquals(listOf("Meera Iyer", "Asha Verma", "Rohan Mehta"), toppers.texts(R.id.name))
        assertEquals(listOf("50 pts", "42 pts", "27 pts"), toppers.texts(R.id.score))
        // Waits for both the card's visibility and a non-empty rank, because the rank is filled in
        // later than the card is shown.
        waitFor("my score card") { board.view<View>(R.id.userScoreBg).visibility == View.VISIBLE && board.view<TextView>(R.id.userRank).text.isNotEmpty() }
        assertEquals("Asha Verma", board.view<TextView>(R.id.userName).text.toString())
        assertEquals("42", board.view<TextView>(R.id.score).text.toString())
        // Rank 2, because only Meera's 50 is above ASHA's 42.
        assertEquals("2", board.view<TextView>(R.id.userRank).text.toString())

        board.view<View>(R.id.userScoreBg).performClick()
        val card = follow(UserInfoActivity::class.java)
        waitFor("my rank on the card") { card.view<TextView>(R.id.rank).text.isNotEmpty() }
        assertEquals("2", card.view<TextView>(R.id.rank).text.toString())
        // contains() is used because the score text holds more than the points figure.
        assertTrue(card.view<TextView>(R.id.score).text.contains("42 points"))
    }

    @Test
    fun anonymousUserSignsInFromTheLeaderboardAndGetsARank() {
        launchApp()
        registeredAnonymously()
        // As the contests hub opens it.
        val board = start(LeaderBoardActivity::class.java, Intent(app, LeaderBoardActivity::class.java))
        // A signed-out user sees the login prompt and no score card.
        assertEquals(View.VISIBLE, board.view<View>(R.id.loginPrompt).visibility)
        assertEquals(View.GONE, board.view<View>(R.id.userScoreBg).visibility)
        board.view<View>(R.id.loginPrompt).performClick()
        // Lets the LoginDialog attach before it is looked up.
        idle()
        val login = board.supportFragmentManager.fragments.filterIsInstance<LoginDialog>().single()
        login.requireView().findViewById<View>(R.id.signinGoogle).performClick()
        // Sends back the result of the Google sign-in activity the dialog started, with RESULT_OK
        // and an empty Intent.
        shadowOf(board).receiveResult(shadowOf(board).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())

        waitFor("my score card") { board.view<View>(R.id.userScoreBg).visibility == View.VISIBLE && board.view<TextView>(R.id.userRank).text.isNotEmpty() }
        assertEquals("Local User", board.view<TextView>(R.id.userName).text.toString())
        // Three seeded users have points; the new account has none.
        assertEquals("4", board.view<TextView>(R.id.userRank).text.toString())
    }
}
