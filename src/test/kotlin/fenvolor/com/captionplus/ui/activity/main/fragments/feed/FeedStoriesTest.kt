/*
 * These tests cover the feed tab's Stories page, served by the StandInServer in pages of 20 and
 * read through StoryFullActivity. stories() selects the feed tab, checks that the main pager moved
 * to item 3 and returns the single StoryFragment. Paging tests add 22 stories, scroll to the end
 * and read the offset of each read_story request, which counts pages rather than items. Positions
 * in the feed are matched to served(), the approved rows newest first. Other tests open the reader
 * by story_id while offline, and retry a failed feed refresh once the network is back.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.feed

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import fenvolor.com.captionplus.AppTest
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.ui.activity.main.fragments.feed.story.StoryFragment
import fenvolor.com.captionplus.ui.activity.storyFull.StoryFullActivity
import fenvolor.com.captionplus.ui.activity.storyFull.fragment.ArticleFullScreenFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer
import standin.server.jobj
import fenvolor.com.captionplus.ui.activity.main.returningLaunch

/** The feed tab's stories, paged from the server; the reader by position and by story_id; sharing a story. */
class FeedStoriesTest : AppTest() {

    /** The feed tab of a returning user's main screen, and its Stories page. */
    private fun stories(): StoryFragment {
        val main = returningLaunch()
        // The bottom navigation is used only after the FeedFragment exists; selecting menu_feed
        // must turn the main pager to item 3.
        waitFor("the tabs") { fragmentsOf(main).any { it is FeedFragment } }
        main.view<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.menu_feed
        idle()
        val feed = fragmentsOf(main).filterIsInstance<FeedFragment>().single()
        assertEquals(3, main.view<ViewPager>(R.id.mainViewPager).currentItem)
        return feed.childFragmentManager.fragments.filterIsInstance<StoryFragment>().single()
    }

    /**
     * The feed's RecyclerView, looked up from the fragment's current view on each use.
     */
    private val StoryFragment.list get() = requireView().findViewById<RecyclerView>(R.id.storyRecycler)

    /** Approved stories, newest first, as the server serves them. */
    private fun served() = StandInServer.rows("stories").filter { it["status"].asString == "approved" }
            .sortedByDescending { it["created_at"].asString }

    /**
     * Each body is JSON with an integer offset. With pages of 20, a second page is asked for with
     * offset 1, not 20.
     */
    private fun storyOffsets() = StandInServer.requests.filter { it.path == "/read_story" }
            .map { com.google.gson.JsonParser.parseString(it.body).asJsonObject["offset"].asInt }

    /** 22 more stories, so the feed has two pages (the server serves 20 a page). */
    private fun moreStories() = StandInServer.edit { s ->
        (1..22).forEach { i ->
            s.insert("stories", jobj("story_id" to "st2%03d".format(i), "story_title" to "Story $i",
                    "story" to "<p>Body $i</p>", "created_at" to "2021-06-%02dT07:00:00.000Z".format(i)))
        }
    }

    /** Scrolls the feed to its end, as a user's fling does, and waits for the next page. */
    private fun StoryFragment.pageToEnd(expected: Int) {
        // The list jumps to its last row, then a one-pixel smooth scroll adds the kind of downward
        // scroll a fling produces. The wait then expects the list to grow to the given count.
        list.layOut().scrollToPosition(list.count() - 1)
        list.layOut().smoothScrollBy(0, 1)
        waitFor("the next page") { list.count() == expected }
    }

    private fun StoryFragment.open(position: Int): StoryFullActivity {
        // Scrolling first makes sure a holder is bound for the position before it is read.
        list.layOut().scrollToPosition(position)
        list.layOut().findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.article_card).performClick()
        return follow(StoryFullActivity::class.java)
    }

    private fun StoryFullActivity.page(): ArticleFullScreenFragment {
        // The reader's pager holds several story pages at once, so the page on screen is the one
        // whose fragment is resumed.
        waitFor("the story page") { supportFragmentManager.fragments.any { it is ArticleFullScreenFragment && it.isResumed } }
        return supportFragmentManager.fragments.filterIsInstance<ArticleFullScreenFragment>().single { it.isResumed }
    }

    private fun ArticleFullScreenFragment.heading() = requireView().findViewById<TextView>(R.id.heading).text.toString()

    /**
     * Switches the shadowed default network on or off for the app's connectivity checks.
     */
    private fun network(on: Boolean) =
            shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setDefaultNetworkActive(on)

    @Test
    fun feedTabPagesStoriesOpensTheTappedOneInTheReaderAndSharesIt() {
        moreStories()
        val stories = stories()
        waitFor("the first page") { stories.list.count() == 20 }
        // 20 rows on the first page plus 5 on the second gives 25 in all.
        stories.pageToEnd(25)
        assertEquals(listOf(0, 1), storyOffsets())

        val reader = stories.open(23)
        // The reader's heading at position 23 must match the 24th approved row, newest first, so
        // feed order follows the server's sort.
        val story = served()[23]
        val page = reader.page()
        assertEquals(story["story_title"].asString, page.heading())

        page.requireView().findViewById<View>(R.id.share).performClick()
        var sent: Intent? = null
        waitFor("the share sheet") {
            // nextStartedActivity takes intents off the queue one at a time, so earlier non-share
            // starts are skipped until a SEND intent appears.
            sent = shadowOf(app).nextStartedActivity
            sent?.action == Intent.ACTION_SEND
        }
        // The shared text is the story title, a newline, and then a link built from the story's id
        // and its image_url_app.
        assertEquals(story["story_title"].asString + "\n" +
                "https://links-demo.example/?link=https://share-demo.example/article/${story["story_id"].asString}" +
                "&apn=fenvolor.com.captionplus&st=CaptionPlus&si=${story["image_url_app"].asString}&utm_source=AndroidApp",
                sent!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    /** A notification's Intent (NotificationHandler "openStory"); offline first, then retry loads it. */
    @Test
    fun readerByStoryIdShowsThatStoryAndItsRetryReloadsAfterNoConnection() {
        // The reader is started while offline and with only a story_id extra, as a notification
        // would start it.
        network(false)
        val reader = start(StoryFullActivity::class.java, Intent(app, StoryFullActivity::class.java).putExtra("story_id", "st1002"))
        waitFor("the no-connection view") { reader.view<View>(R.id.noInternet).visibility == View.VISIBLE }

        network(true)
        reader.view<View>(R.id.retryBtn).performClick()
        // After retry, the page shows the seeded story st1002 and the no-connection view is gone.
        assertEquals("Letters I Never Sent", reader.page().heading())
        assertEquals(View.GONE, reader.view<View>(R.id.noInternet).visibility)
    }

    @Test
    fun feedRetryAfterAFailedRefreshLoadsTheStoriesAgain() {
        val stories = stories()
        waitFor("the stories") { stories.list.count() == served().size }
        // Going offline only after the first load shows that a failed refresh replaces the list
        // with the no-connection view.
        network(false)
        stories.onRefresh()
        waitFor("the no-connection view") { stories.requireView().findViewById<View>(R.id.noInternetLayout).visibility == View.VISIBLE }

        network(true)
        stories.requireView().findViewById<View>(R.id.retryBtn).performClick()
        // The retry must reload the full approved set, the same count as before the failure.
        waitFor("the stories again") { stories.list.count() == served().size }
        assertEquals(View.GONE, stories.requireView().findViewById<View>(R.id.noInternetLayout).visibility)
    }

    /** The reader goes on from the page the feed reached, so it appends no page twice. */
    @Test
    fun readerOpenedAfterPagingAsksForTheNextPageNotOneAlreadyShown() {
        moreStories()
        val stories = stories()
        waitFor("the first page") { stories.list.count() == 20 }
        stories.pageToEnd(25)

        // The reader opens on position 21, inside the second page the feed already fetched.
        val reader = stories.open(21)
        val pager = reader.view<ViewPager>(R.id.articleViewPager)
        // Stepping the pager one page at a time to 23 brings it near the end, which is expected to
        // make the reader ask for one more page.
        pager.currentItem = 22
        pager.currentItem = 23
        // The third request must use offset 2. The adapter staying at 25 shows that no row from
        // pages 0 or 1 was added again.
        waitFor("the reader's page request") { storyOffsets().size == 3 }
        idle()
        assertEquals(listOf(0, 1, 2), storyOffsets())
        assertEquals(25, pager.adapter!!.count)
    }
}
