/*
 * Opens the Story Ideas tool from a returning user's toolbox tab. It checks the list against
 * StoryIdeasPojo's own ideas, the copy buttons against the clipboard, and the full-screen pager's
 * position and copying. The second test relies on shared static state, Constants.storyList and
 * StoryIdeasActivity.offset, to tell paging through the ideas apart from paging through the feed's
 * stories.
 */
package fenvolor.com.captionplus.ui.activity.storyIdeas

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import fenvolor.com.captionplus.AppTest
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.model.StoryIdeasPojo
import fenvolor.com.captionplus.ui.activity.main.fragments.feed.FeedFragment
import fenvolor.com.captionplus.ui.activity.storyIdeasFull.StoryIdeasFullActivity
import fenvolor.com.captionplus.utils.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import fenvolor.com.captionplus.ui.activity.main.returningLaunch

/** Story ideas from the toolbox: the list, copying a caption, and the full view paging through the ideas. */
class StoryIdeasTest : AppTest() {

    private val ideas = StoryIdeasPojo().storyIdeas()

    /** A returning user's toolbox tab, its "Story Ideas" tool tapped. */
    private fun storyIdeas(): StoryIdeasActivity {
        val main = returningLaunch()
        // The toolbox tab is selected only after the feed fragment exists.
        waitFor("the tabs") { fragmentsOf(main).any { it is FeedFragment } }
        main.view<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.menu_toolbox
        val tools = main.view<RecyclerView>(R.id.toolboxList)
        waitFor("the tools") { tools.count() > 0 }
        tools.layOut()
        // single throws unless exactly one tile is titled Story Ideas.
        val tile = (0 until tools.count()).map { tools.findViewHolderForAdapterPosition(it)!!.itemView }
                .single { it.findViewById<TextView>(R.id.toolboxTitle).text == "Story Ideas" }
        tile.findViewById<View>(R.id.toolboxBg).performClick()
        return follow(StoryIdeasActivity::class.java)
    }

    private fun clipboard() = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()

    /** The page the pager shows: the child laid out at its scroll position. */
    private fun ViewPager.shown(): View {
        idle()
        // The shown page is the child whose left edge equals the pager's scroll offset; idle lets
        // a page change settle first. single fails if no child matches, or more than one.
        return (0 until childCount).map { getChildAt(it) }.single { it.left == scrollX }
    }

    @Test
    fun ideasListCopiesACaptionAndTheFullViewPagesThroughTheIdeas() {
        val activity = storyIdeas()
        val list = activity.view<RecyclerView>(R.id.storyIdeasList).layOut()
        val rows = (0 until list.count()).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        // The rows must show the ideas' captions in the same order.
        assertEquals(ideas.map { it.storyCaption }, rows.map { it.findViewById<TextView>(R.id.storyCaptionTxt).text.toString() })
        rows[1].findViewById<View>(R.id.copy_txt).performClick()
        assertEquals(ideas[1].storyCaption, clipboard())

        rows[2].findViewById<View>(R.id.storyImg).performClick()
        val full = follow(StoryIdeasFullActivity::class.java)
        val pager = full.view<ViewPager>(R.id.storyIdeaPager)
        // The full view opens at the index of the tapped row, which is 2.
        assertEquals(2, pager.currentItem)
        // Jumps to index 3 without animation before the copy button of the shown page is tapped.
        pager.setCurrentItem(3, false)
        pager.shown().findViewById<View>(R.id.copy).performClick()
        assertEquals(ideas[3].storyCaption, clipboard())
    }

    /** The full view asks for more ideas at the ideas' second-to-last page, not at the feed's stories'. */
    @Test
    fun fullViewAsksForMoreIdeasOnlyAtTheSecondToLastIdea() {
        val activity = storyIdeas()
        waitFor("the feed's stories") { Constants.storyList.isNotEmpty() }
        activity.view<RecyclerView>(R.id.storyIdeasList).layOut().findViewHolderForAdapterPosition(0)!!
                .itemView.findViewById<View>(R.id.storyImg).performClick()
        val pager = follow(StoryIdeasFullActivity::class.java).view<ViewPager>(R.id.storyIdeaPager)
        // Guards the premise: the feed's second-to-last index lies inside the range walked below.
        // For example, with 5 feed stories, index 3 is reached, so paging on the feed's size would
        // already have set offset to 1.
        assertTrue(Constants.storyList.size - 2 in 1 until ideas.size - 2)
        (1 until ideas.size - 2).forEach { pager.currentItem = it }
        assertEquals(0, StoryIdeasActivity.offset)
        // Reaching index ideas.size - 2 is what raises offset from 0 to 1.
        pager.currentItem = ideas.size - 2
        assertEquals(1, StoryIdeasActivity.offset)
    }
}
