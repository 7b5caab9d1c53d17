/*
 * Tests the search screen: results for captions, hashtags and stories, the refusal of short
 * queries, search history, related-tag selection, paging, and offline retry. Every SearchActivity
 * is opened through open(), which keeps its controller so the @After step can destroy it. enter()
 * types a term and sends Enter. page() and texts() then read the results a fragment shows. The
 * server's requests and the local search history are checked to see what was searched and
 * recorded.
 */
package fenvolor.com.captionplus.ui.activity.search

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import fenvolor.com.captionplus.AppTest
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.ui.activity.hashtagAnalytics.HashtagAnalyticsActivity
import fenvolor.com.captionplus.ui.activity.main.fragments.feed.story.StoryFragment
import fenvolor.com.captionplus.ui.activity.search.fragment.caption.CaptionFragment
import fenvolor.com.captionplus.ui.activity.search.fragment.hashtag.HashtagFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.server.StandInServer
import standin.server.jobj
import fenvolor.com.captionplus.ui.activity.main.returningLaunch

/** Searching captions, hashtags and stories, with the search history. */
class SearchTest : AppTest() {

    /**
     * The controllers are kept so leave() can pause, stop and destroy each opened screen once.
     */
    private val screens = ArrayList<ActivityController<SearchActivity>>()

    /**
     * setup() takes the activity through create, start and resume, and the controller is recorded
     * for leave().
     */
    private fun open(intent: Intent): SearchActivity =
            Robolectric.buildActivity(SearchActivity::class.java, intent).setup().also { screens.add(it) }.get()

    /** The user leaves the search screens, so they stop listening for history taps. */
    @After
    fun leave() = screens.forEach { it.pause().stop().destroy() }

    /**
     * The result is whether the field handled the Enter key-down. That is true for every term
     * here, even the refused ones.
     */
    private fun SearchActivity.enter(text: String): Boolean {
        val field = view<EditText>(R.id.searchField)
        field.setText(text)
        return field.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
    }

    /**
     * single() throws unless the screen holds exactly one fragment of type F.
     */
    private inline fun <reified F : Fragment> SearchActivity.page(): F =
            supportFragmentManager.fragments.filterIsInstance<F>().single()

    /** The texts of view [id] in each bound row of the list [list] of fragment [f]. */
    private fun texts(f: Fragment, list: Int, id: Int): List<String> =
            f.requireView().findViewById<RecyclerView>(list).layOut().let { rv ->
                (0 until rv.count()).mapNotNull { rv.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(id)?.text?.toString() }
            }

    /**
     * Only requests whose path is exactly "/" plus the given name count.
     */
    private fun searches(path: String) = StandInServer.requests.filter { it.path == "/$path" }

    private fun history() = AppDataBase.getAppDatabase(app).captionDao().getSearchHistory()

    /**
     * The term comes from the main menu's search item and must fill all three result pages, reach
     * the server, and be recorded once in the history.
     */
    @Test
    fun searchFromTheMenuShowsCaptionsHashtagsAndStoriesAndKeepsTheTerm() {
        // A tag group is added whose tags are monsoon, rain and petrichor, so a search for
        // "monsoon" finds this group.
        StandInServer.edit {
            it.table("tag_groups").add(jobj("_id" to "60c2e3f4a5b6c7d8e9fa0b09", "tag_category_name" to "Travel",
                    "tag_subcategory_name" to "Monsoon", "tags" to listOf("monsoon", "rain", "petrichor"),
                    "tag_status" to "approved", "tag_country" to "all", "lang" to "English"))
        }
        val main = returningLaunch()
        shadowOf(main).clickMenuItem(R.id.menu_search)
        val sent = shadowOf(app).nextStartedActivity
        assertStarted(SearchActivity::class.java, sent)
        // The screen is opened with the very intent the main screen started.
        val search = open(sent)

        assertTrue(search.enter("monsoon"))

        val captions = search.page<CaptionFragment>()
        waitFor("caption results") { captions.requireView().findViewById<RecyclerView>(R.id.captionRecycler).count() > 0 }
        assertEquals(listOf("Petrichor is my favourite perfume.", "Rain on the window, chai in my hand, nowhere else I'd rather be."),
                texts(captions, R.id.captionRecycler, R.id.caption_desc))

        val hashtags = search.page<HashtagFragment>()
        waitFor("hashtag results") { hashtags.requireView().findViewById<RecyclerView>(R.id.hashtagRecycler).count() > 0 }
        // The group is shown as one row, with each tag prefixed by "#" and followed by a space.
        assertEquals(listOf("#monsoon #rain #petrichor "), texts(hashtags, R.id.hashtagRecycler, R.id.hash_tags))
        waitFor("related tags") { hashtags.requireView().findViewById<RecyclerView>(R.id.suggestedHashtags).count() > 0 }
        // The related tags are the group's other tags, without the searched term itself.
        assertEquals(listOf("#rain", "#petrichor"), texts(hashtags, R.id.suggestedHashtags, R.id.tag))

        val stories = search.page<StoryFragment>()
        waitFor("story results") { stories.requireView().findViewById<RecyclerView>(R.id.storyRecycler).count() > 0 }
        assertEquals(listOf("Letters I Never Sent"), texts(stories, R.id.storyRecycler, R.id.textView))

        assertEquals(listOf("Captions", "Hashtags", "Stories"),
                (0..2).map { search.view<ViewPager>(R.id.viewPager).adapter!!.getPageTitle(it) })
        assertTrue(searches("search_caption").single().body.contains("search_term=monsoon"))
        // The history row records the term with the type "in all".
        assertEquals(listOf("monsoon" to "in all"), history().map { it.searchWord to it.type })
    }

    /**
     * A one-letter term and an empty term are both handled but do nothing: no result pager, no
     * history row and no caption request.
     */
    @Test
    fun anEmptyOrOneLetterQueryIsRefusedAndSearchesNothing() {
        val search = open(Intent(app, SearchActivity::class.java))
        assertEquals(View.VISIBLE, search.view<View>(R.id.noItem).visibility)

        assertTrue(search.enter("m"))
        assertTrue(search.enter(""))
        idle()

        // No adapter is set on the pager, so no results were shown.
        assertNull(search.view<ViewPager>(R.id.viewPager).adapter)
        assertTrue(history().isEmpty())
        assertTrue(searches("search_caption").isEmpty())
    }

    /**
     * A term passed in the intent is searched when the screen opens. A later screen lists it in
     * the history, and tapping that entry searches it again without adding a second history row.
     */
    @Test
    fun theSearchTermOfANotificationIsSearchedAtOnceAndAHistoryTapSearchesItAgain() {
        launchApp()
        registeredAnonymously()
        open(Intent(app, SearchActivity::class.java).putExtra("search_term", "beach"))
        waitFor("the first search") { searches("search_caption").size == 1 }
        // The first screen is taken out of the list and destroyed here, so leave() neither touches
        // it again nor leaves two screens listening.
        screens.removeAt(0).pause().stop().destroy()

        val again = open(Intent(app, SearchActivity::class.java))
        val rows = again.view<RecyclerView>(R.id.searchHistoryList).layOut()
        assertEquals(View.VISIBLE, rows.visibility)
        val row = rows.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("beach", row.findViewById<TextView>(R.id.searchWord).text.toString())
        assertEquals("in all", row.findViewById<TextView>(R.id.type).text.toString())

        row.findViewById<View>(R.id.searchHistory).performClick()
        idle()
        // The tap puts the term back into the field and hides the history list.
        assertEquals("beach", again.view<EditText>(R.id.searchField).text.toString())
        assertEquals(View.GONE, again.view<View>(R.id.searchHistoryList).visibility)
        val captions = again.page<CaptionFragment>()
        waitFor("caption results") { captions.requireView().findViewById<RecyclerView>(R.id.captionRecycler).count() > 0 }
        // The tap made a second caption request, yet the history still holds one row for "beach".
        assertEquals(2, searches("search_caption").size)
        assertEquals(1, history().size)
    }

    /**
     * Selected related tags are copied in the order they were picked, while the analytics screen
     * receives every related tag.
     */
    @Test
    fun relatedTagsOfASearchAreSelectedCopiedTogetherAndAnalysed() {
        val search = open(Intent(app, SearchActivity::class.java).putExtra("search_term", "beach"))
        val hashtags = search.page<HashtagFragment>()
        val related = hashtags.requireView().findViewById<RecyclerView>(R.id.suggestedHashtags)
        waitFor("related tags") { related.count() > 0 }
        assertEquals(listOf("#beachlife", "#sunset", "#ocean", "#summer"), texts(hashtags, R.id.suggestedHashtags, R.id.tag))

        val chips = (0 until related.count()).map { related.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.tag) }
        // Taps go to sunset, then ocean, then beachlife twice. The second tap deselects beachlife,
        // leaving sunset and ocean in that order.
        chips[1].performClick()
        chips[2].performClick()
        chips[0].performClick()
        chips[0].performClick()
        idle()
        hashtags.requireView().findViewById<View>(R.id.copyHashtags).performClick()
        assertEquals("#sunset #ocean", (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString())
        // Once the tags are copied, the copy button is hidden.
        assertEquals(View.GONE, hashtags.requireView().findViewById<View>(R.id.copyHashtags).visibility)

        hashtags.requireView().findViewById<View>(R.id.hashtaganalytics).performClick()
        val analytics = shadowOf(app).nextStartedActivity
        assertStarted(HashtagAnalyticsActivity::class.java, analytics)
        // The analytics screen gets all four tags without "#", whatever was selected.
        assertEquals(listOf("beachlife", "sunset", "ocean", "summer"), analytics.getSerializableExtra("Hashtags"))
    }

    @Test
    fun scrollingToTheEndOfTheCaptionResultsLoadsTheNextPage() {
        // With 25 more "beach" captions added, the first page of 20 is full, and 7 more remain for
        // the second.
        StandInServer.edit { db -> repeat(25) { db.insert("captions", jobj("caption" to "Beach day $it", "category_name" to "Travel", "status" to "approved")) } }
        val list = open(Intent(app, SearchActivity::class.java).putExtra("search_term", "beach")).page<CaptionFragment>()
                .requireView().findViewById<RecyclerView>(R.id.captionRecycler)
        waitFor("the first page") { list.count() == 20 }

        // setScrollState is private. Calling it for DRAGGING and then IDLE makes RecyclerView send
        // the scroll-state changes that a user's drag would, and the results list reacts to them.
        list.scrollToPosition(19)
        list.layOut()
        val setState = RecyclerView::class.java.getDeclaredMethod("setScrollState", Int::class.javaPrimitiveType).apply { isAccessible = true }
        setState.invoke(list, RecyclerView.SCROLL_STATE_DRAGGING)
        setState.invoke(list, RecyclerView.SCROLL_STATE_IDLE)
        // 27 means 20 on the first page plus 7 on the next: the 25 added captions and two more
        // that already match "beach".
        waitFor("the second page") { list.count() == 27 }
        // The last request's body carries offset=1 after the first page of 20.
        assertTrue(searches("search_caption").last().body.contains("offset=1"))
    }

    @Test
    fun scrollingToTheEndOfTheStoryResultsKeepsTheFirstPageAndAddsTheNext() {
        // The 22 added stories fill a first page of 20 and leave 2 for the next.
        StandInServer.edit { db -> repeat(22) { db.insert("stories", jobj("story_title" to "Monsoon diary $it", "story" to "<p>Rain $it</p>")) } }
        val list = open(Intent(app, SearchActivity::class.java).putExtra("search_term", "monsoon diary")).page<StoryFragment>()
                .requireView().findViewById<RecyclerView>(R.id.storyRecycler)
        waitFor("the first page") { list.count() == 20 }

        list.scrollToPosition(19)
        list.layOut()
        val setState = RecyclerView::class.java.getDeclaredMethod("setScrollState", Int::class.javaPrimitiveType).apply { isAccessible = true }
        setState.invoke(list, RecyclerView.SCROLL_STATE_DRAGGING)
        setState.invoke(list, RecyclerView.SCROLL_STATE_IDLE)
        // The wait needs a second story request and a changed count, so an unchanged first page
        // does not pass.
        waitFor("the second page") { searches("search_story").size == 2 && list.count() != 20 }
        // 22 = 20 kept + 2 added, so the next page was appended rather than replacing the first.
        assertEquals(22, list.count())
    }

    @Test
    fun offlineTheResultsOfferRetryWhichSearchesAgain() {
        // The current network info is saved so it can be put back for the retry.
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetworkInfo
        // With no active network, the caption page shows its retry view instead of results.
        shadowOf(cm).setActiveNetworkInfo(null)
        val captions = open(Intent(app, SearchActivity::class.java).putExtra("search_term", "beach")).page<CaptionFragment>().requireView()
        waitFor("the retry view") { captions.findViewById<View>(R.id.noInternetLayout).visibility == View.VISIBLE }

        // The network is restored before the tap, so retry's search succeeds with the two "beach"
        // captions and the retry view is hidden.
        shadowOf(cm).setActiveNetworkInfo(network)
        captions.findViewById<View>(R.id.retryBtn).performClick()
        waitFor("the results after retry") { captions.findViewById<RecyclerView>(R.id.captionRecycler).count() == 2 }
        assertEquals(View.GONE, captions.findViewById<View>(R.id.noInternetLayout).visibility)
    }
}
