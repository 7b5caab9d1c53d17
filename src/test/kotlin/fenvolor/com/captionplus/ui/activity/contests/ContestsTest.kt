/*
 * Checks the contests hub and ContestDetailsActivity. On the hub: the running slides, the past
 * contests, the top-captioners list, and opening a contest. On the details screen: a contest
 * passed whole versus one loaded by id, its tabs, its entries, the winners' rank colours, and the
 * offline path. Lists are read through the fragments the screen attaches, laid out first so view
 * holders exist.
 */
package fenvolor.com.captionplus.ui.activity.contests

import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import fenvolor.com.captionplus.AppTest
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.model.Contest
import fenvolor.com.captionplus.ui.activity.contestDetails.ContestDetailsActivity
import fenvolor.com.captionplus.ui.activity.contestDetails.fragments.latestEntries.LatestEntriesFragment
import fenvolor.com.captionplus.ui.activity.contestDetails.fragments.popularEntries.PopularEntriesFragment
import fenvolor.com.captionplus.ui.activity.contestDetails.fragments.winners.WinnersFragment
import fenvolor.com.captionplus.ui.activity.contests.runningContest.RunningContestFragment
import fenvolor.com.captionplus.utils.Constants
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.server.jobj
import fenvolor.com.captionplus.ui.activity.main.returningLaunch

/** The contests hub and contest details. */
class ContestsTest : AppTest() {

    /** The texts of view [id] in each row of [list]. */
    private fun texts(list: RecyclerView, id: Int): List<String> = list.layOut().let { rv ->
        (0 until rv.count()).map { rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(id).text.toString() }
    }

    /**
     * reified lets the fragment type be filtered at runtime; last() takes the most recently added
     * instance.
     */
    private inline fun <reified F : Fragment> ContestDetailsActivity.list(id: Int): RecyclerView =
            supportFragmentManager.fragments.filterIsInstance<F>().last().requireView().findViewById(id)

    @Test
    fun hubShowsRunningAndPastContestsAndTopCaptionersAndOpensAContest() {
        // returningLaunch() yields the main screen, whose bottom menu opens the hub.
        val main = returningLaunch()
        shadowOf(main).clickMenuItem(R.id.menu_contest)
        val hub = follow(ContestActivity::class.java)

        waitFor("running contests") { hub.view<ViewPager>(R.id.viewPager).adapter?.count == 2 }
        idle()
        val slides = hub.supportFragmentManager.fragments.filterIsInstance<RunningContestFragment>()
        // Compared as a set, so the order of the slides is not checked.
        assertEquals(setOf("Monsoon Diaries", "Complete the Caption"), slides.map { it.requireView().findViewById<TextView>(R.id.textView).text.toString() }.toSet())
        val past = hub.view<RecyclerView>(R.id.pastContests)
        waitFor("past contests") { past.count() == 1 }
        assertEquals(listOf("Summer Vibes"), rowTexts(past, R.id.contestName))
        val captioners = hub.view<RecyclerView>(R.id.leaderboard)
        waitFor("top captioners") { captioners.count() > 0 }
        // Here the order is asserted: the leaderboard's ranking must come back exactly as listed.
        assertEquals(listOf("Asha Verma", "Rohan Mehta", "Meera Iyer"), rowTexts(captioners, R.id.name))

        slides.single { it.requireView().findViewById<TextView>(R.id.textView).text == "Monsoon Diaries" }
                .requireView().findViewById<View>(R.id.slider).performClick()
        val opened = lastStarted()
        assertStarted(ContestDetailsActivity::class.java, opened)
        // The slider passes the whole Contest as a Serializable extra, not just its id.
        assertEquals("monsoon21", (opened!!.getSerializableExtra("contest") as Contest).contestId)
    }

    @Test
    fun detailsShowEntriesOfARunningContestAndWinnersOfAPastOne() {
        launchApp()
        registeredAnonymously()
        // A running contest, passed whole as the hub's slider passes it.
        val monsoon = runBlocking {
            CaptionPlusClient.getInstance(app).readContest(jobj("details" to jobj("contest_id" to "monsoon21")))
        }.body()!!.contestData[0]
        val running = start(ContestDetailsActivity::class.java, Intent(app, ContestDetailsActivity::class.java).putExtra("contest", monsoon))
        assertEquals("Monsoon Diaries", running.view<TextView>(R.id.contestName).text.toString())
        assertEquals(View.VISIBLE, running.view<View>(R.id.takeChallenge).visibility)
        val popular = running.list<PopularEntriesFragment>(R.id.popularEntries)
        val latest = running.list<LatestEntriesFragment>(R.id.latestEntries)
        // Both lists hold the same two seeded entries, in the same order.
        waitFor("popular and latest entries") { popular.count() == 2 && latest.count() == 2 }
        assertEquals(listOf("Petrichor is my favourite perfume.", "Rain on the window, chai in my hand, nowhere else I'd rather be."),
                texts(popular, R.id.caption_desc))
        assertEquals(listOf("Petrichor is my favourite perfume.", "Rain on the window, chai in my hand, nowhere else I'd rather be."),
                texts(latest, R.id.caption_desc))

        // A past contest by its id, as a winners notification opens it.
        val past = start(ContestDetailsActivity::class.java, Intent(app, ContestDetailsActivity::class.java)
                .putExtra("contest_id", "summer21").putExtra("openContestWinner", true))
        waitFor("the contest by id") { past.view<TextView>(R.id.contestName).text == "Summer Vibes" }
        val pager = past.view<ViewPager>(R.id.viewpager)
        // For a past contest, Winners is the first tab, and it is the one selected when opened
        // with openContestWinner.
        assertEquals(listOf("Winners", "Popular", "Latest"), (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it) })
        assertEquals(0, pager.currentItem)
        // Only a running contest offers the challenge button.
        assertEquals(View.GONE, past.view<View>(R.id.takeChallenge).visibility)
        val winners = past.list<WinnersFragment>(R.id.winnersList)
        waitFor("the winners") { winners.count() == 2 }
        assertEquals(listOf("Winner", "Runner-up"), texts(winners, R.id.commentTxt))
        assertEquals(listOf("Tan lines and good times.", "Petrichor is my favourite perfume."), texts(winners, R.id.captionTxt))
    }

    @Test
    fun winnerRowsTakeTheirRankColours() {
        launchApp()
        registeredAnonymously()
        val past = start(ContestDetailsActivity::class.java, Intent(app, ContestDetailsActivity::class.java)
                .putExtra("contest_id", "summer21").putExtra("openContestWinner", true))
        val winners = past.list<WinnersFragment>(R.id.winnersList)
        waitFor("the winners") { winners.count() == 2 }
        // Builds each winner row's gradient colours as a list, so they can be compared with the
        // Constants entries for ranks one and two.
        val colours = { i: Int -> (winners.layOut().findViewHolderForAdapterPosition(i)!!.itemView.background as GradientDrawable).colors!!.toList() }
        assertEquals(Constants.RANK_ONE, colours(0))
        assertEquals(Constants.RANK_TWO, colours(1))
    }

    @Test
    fun aContestOpenedByIdWhileOfflineSaysSoAndClosesItsProgressDialog() {
        launchApp()
        registeredAnonymously()
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetworkInfo
        // A null active network makes the device offline for the by-id load.
        shadowOf(cm).setActiveNetworkInfo(null)
        val details = start(ContestDetailsActivity::class.java, Intent(app, ContestDetailsActivity::class.java).putExtra("contest_id", "monsoon21"))
        waitFor("the offline message") {
            // The message is read from the toast's custom view, not from a plain toast text.
            ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.my_custom_toast)?.text?.toString() == "No network available."
        }
        // Passes when no progressDialog fragment is attached, whether it never appeared or has
        // been dismissed.
        waitFor("the progress dialog to close") { details.supportFragmentManager.findFragmentByTag("progressDialog")?.isAdded != true }
        shadowOf(cm).setActiveNetworkInfo(network)
    }
}
