/*
 * Tests a first launch with no user. The app registers anonymously, shows three intro pages, lets
 * the user pick languages, and lands on the main screen. The first test links the stored token to
 * a server tokens row, and from that row to the user whose languages change. The second stops the
 * StandInServer before launch, so registration fails and onboarding must restore its Start button.
 */
package fenvolor.com.captionplus.ui.activity.onboarding

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import fenvolor.com.captionplus.AppTest
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.ui.activity.main.MainActivity
import fenvolor.com.captionplus.ui.activity.selectLanguage.SelectLanguageActivity
import fenvolor.com.captionplus.utils.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import standin.server.StandInServer

/** A first launch onboards a new user and shows the main screen. */
class FirstLaunchTest : AppTest() {

    @Test
    fun newUserIsRegisteredPicksLanguagesAndReachesTheMainScreen() {
        launchApp()
        val onboarding = follow(OnboardingActivity::class.java)
        // The app stores the user locally after its prefs.
        waitFor("anonymous registration") { AppDataBase.getAppDatabase(app).captionDao().userDetails != null }
        // The token in Prefs must match exactly one server tokens row, and that row names the
        // user's id.
        val token = Prefs.getString("user_token")
        val userOid = StandInServer.rows("tokens").single { it["token"].asString == token }["user_oid"].asString
        assertEquals("loginAnonymous", Prefs.getString("loginMethod"))
        // The user row read now is the one whose id must match the server user at the end.
        val user = AppDataBase.getAppDatabase(app).captionDao().userDetails

        // Paging on to the last of the three intro pages brings up Start. Robolectric draws no frames, so the
        // screen is laid out and the pager's scroll is run here.
        val intro = onboarding.view<ViewPager>(R.id.text_pager)
        // Start stays invisible until the last of the three pages is reached.
        assertEquals(3, intro.adapter!!.count)
        assertEquals(View.INVISIBLE, onboarding.view<View>(R.id.start).visibility)
        // An EXACTLY spec of 1080 is used for both sides, so the decor view measures at 1080 x
        // 1080 and the pager has a real width.
        val screen = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY)
        onboarding.window.decorView.run { measure(screen, screen); layout(0, 0, 1080, 1080) }
        intro.currentItem = 2
        // Page 2 of a 1080-wide pager sits at scrollX 2 x 1080 = 2160. Each check calls
        // computeScroll once to move the scroll on.
        waitFor("the last intro page") { intro.computeScroll(); intro.scrollX == 2 * intro.width }
        assertEquals(View.VISIBLE, onboarding.view<View>(R.id.start).visibility)
        onboarding.view<View>(R.id.start).performClick()
        val languages = follow(SelectLanguageActivity::class.java)
        val grid = languages.view<RecyclerView>(R.id.languageList)
        waitFor("languages from the server") { grid.count() > 0 }
        // The grid must show one tile per server language whose lang_status is approved.
        assertEquals(StandInServer.rows("languages").count { it["lang_status"].asString == "approved" }, grid.count())

        // The tile at position 1 is tapped. The wait below expects exactly Hindi, so that tile is
        // Hindi.
        grid.layOut().findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.langBg).performClick()
        idle()
        languages.view<View>(R.id.start).performClick()
        waitFor("the language update") {
            AppDataBase.getAppDatabase(app).captionDao().userDetails.userLang.map { it.langName } == listOf("Hindi")
        }
        // The locally stored user is the same one the server registered, and its language list on
        // the server holds one id.
        assertEquals(userOid, user.id)
        val stored = StandInServer.users.single { it["_id"].asString == userOid }
        assertEquals("[\"60a1f0c2e4b0a1b2c3d4e502\"]", stored["user_lang"].toString())

        val main = follow(MainActivity::class.java)
        // The main screen is opened with showHighLight set to true.
        assertTrue(main.intent.getBooleanExtra("showHighLight", false))
    }

    @Test
    fun startComesBackWhenTheRegistrationItAskedForFails() {
        StandInServer.stop()
        launchApp()
        val onboarding = follow(OnboardingActivity::class.java)
        onboarding.view<View>(R.id.start).performClick()
        // Right after the tap, the progress view shows.
        assertEquals(View.VISIBLE, onboarding.view<View>(R.id.progress).visibility)

        // After the failure, Start is shown again, the progress view is gone, and isLoggedIn is
        // false.
        waitFor("start back") { onboarding.view<View>(R.id.start).visibility == View.VISIBLE }
        assertEquals(View.GONE, onboarding.view<View>(R.id.progress).visibility)
        assertEquals(false, Prefs.getBoolean("isLoggedIn"))
    }
}
