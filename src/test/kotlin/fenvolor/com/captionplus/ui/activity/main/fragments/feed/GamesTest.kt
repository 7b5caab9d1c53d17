/*
 * These tests check that the feed tab's Games page lists the games served under the gamezop path
 * and opens the chosen one in GameActivity's WebView. feedTab() selects the feed tab and returns
 * its FeedFragment; the tests then select the second tab, Games. Game names come from each served
 * row's name.en, in served order, and Play must load that row's url. The games are cached in the
 * static Constants.gameList, so the cache is emptied after every test. The second test rebuilds
 * the page's view while offline, then retries online.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.feed

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import fenvolor.com.captionplus.AppTest
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.ui.activity.game.GameActivity
import fenvolor.com.captionplus.ui.activity.main.fragments.feed.game.GameFragment
import fenvolor.com.captionplus.utils.Constants
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer
import fenvolor.com.captionplus.ui.activity.main.returningLaunch

/** The feed tab's Games page lists the games from the games API; a game opens in the WebView. */
class GamesTest : AppTest() {

    /** The games stay cached in the app's statics; each test starts with none. */
    @After
    fun emptyTheGameCache() { Constants.gameList = emptyList() }

    /** A returning user's main screen, on its feed tab. */
    private fun feedTab(): FeedFragment {
        val main = returningLaunch()
        // The tab is selected only once the FeedFragment exists; single() then requires exactly
        // one.
        waitFor("the tabs") { fragmentsOf(main).any { it is FeedFragment } }
        main.view<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.menu_feed
        return fragmentsOf(main).filterIsInstance<FeedFragment>().single()
    }

    @Test
    fun gamesPageListsTheGamesAndPlayOpensTheGameInTheWebView() {
        val feed = feedTab()
        val tabs = feed.requireView().findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("Stories", "Games"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        tabs.getTabAt(1)!!.select()
        idle()

        val games = feed.childFragmentManager.fragments.filterIsInstance<GameFragment>().single()
        val grid = games.requireView().findViewById<RecyclerView>(R.id.game_recycler)
        waitFor("the games") { grid.count() > 0 }
        // Exactly one request went under /gamezop/, and it asked for v3/games.
        assertEquals("/gamezop/v3/games", StandInServer.requests.single { it.path.startsWith("/gamezop/") }.path)
        // Lays out the grid so each position has a bound holder before the names are read.
        grid.layOut()
        val names = (0 until grid.count()).map { grid.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.gameText).text.toString() }
        val served = StandInServer.rows("games")
        // Each row's name is an object keyed by language; only the en value is shown.
        assertEquals(served.map { it["name"].asJsonObject["en"].asString }, names)

        grid.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.play).performClick()
        val game = follow(GameActivity::class.java)
        // lastLoadedUrl is the URL most recently passed to the WebView, which must be the second
        // game's url.
        assertEquals(served[1]["url"].asString, shadowOf(game.view<WebView>(R.id.native_game_web_view)).lastLoadedUrl)
    }

    @Test
    fun retryOnlineOverCachedGamesHidesTheNoInternetLayout() {
        val feed = feedTab()
        feed.requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        idle()
        val games = feed.childFragmentManager.fragments.filterIsInstance<GameFragment>().single()
        waitFor("the games") { games.requireView().findViewById<RecyclerView>(R.id.game_recycler).count() > 0 }

        // The page's view is built again while offline, as the pager does for a page it dropped.
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The current network info is kept so it can be put back after the offline step.
        val network = cm.activeNetworkInfo
        shadowOf(cm).setActiveNetworkInfo(null)
        // Detach and attach with commitNow destroy and rebuild the page's view at once, so the
        // connectivity check runs while offline.
        feed.childFragmentManager.beginTransaction().detach(games).commitNow()
        feed.childFragmentManager.beginTransaction().attach(games).commitNow()
        assertEquals(View.VISIBLE, games.requireView().findViewById<View>(R.id.noInternetLayout).visibility)

        shadowOf(cm).setActiveNetworkInfo(network)
        // With the network restored, retry hides the offline layout, and the grid still holds
        // games.
        games.requireView().findViewById<View>(R.id.retryBtn).performClick()
        assertEquals(View.GONE, games.requireView().findViewById<View>(R.id.noInternetLayout).visibility)
        assertTrue(games.requireView().findViewById<RecyclerView>(R.id.game_recycler).count() > 0)
    }
}
