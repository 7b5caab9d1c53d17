/*
 * Exercises CaptionActivity's caption list against StandInServer. Expected rows are rebuilt from
 * the server's caption table with the same filters and ordering, then compared row by row with
 * what the RecyclerView shows. The tests cover subcategory chips, the filters dialog and the
 * /read_caption body it sends, anonymous registration when caption cards open with no stored user,
 * paging after 20 rows, and the empty and offline states with retry. Rows are read by scrolling to
 * and laying out each position, because a RecyclerView binds holders only for laid-out rows.
 */
package fenvolor.com.captionplus.ui.activity.caption

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.ui.activity.completeContest.CompleteContestActivity
import fenvolor.com.captionplus.ui.dialogs.filters.FiltersDialog
import fenvolor.com.captionplus.utils.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer
import standin.server.jobj

/** A category's caption list, with its subcategories, filters, paging, empty and error states. */
class CaptionListTest : CaptionScreens() {

    /**
     * Builds the expected list: approved Love captions that pass every extra predicate, sorted by
     * the updated_at string in descending order. With no predicates passed, keep.all is true, so
     * only the category and status count.
     */
    private fun serverList(vararg keep: (com.google.gson.JsonObject) -> Boolean) = StandInServer.captions
        .filter { it["category_name"].asString == "Love" && it["status"].asString == "approved" && keep.all { k -> k(it) } }
        .sortedByDescending { it["updated_at"].asString }.map { it["caption"].asString }

    @Test
    fun categoryListShowsItsCaptionsNarrowedBySubcategoryAndFilter() {
        anonymousUser()
        val screen = openCategory("Love")
        val list = screen.captionList()
        assertEquals(serverList(), (0 until list.count()).map { list.rowText(it) })

        val chips = screen.view<RecyclerView>(R.id.subcategoryList)
        // Chip 0 is the All entry, so clicking position 1 selects Romantic. Each holder is looked
        // up after layOut so that it is bound.
        assertEquals(listOf("All", "Romantic", "Heartbreak"), (0 until chips.count()).map { chips.layOut().findViewHolderForAdapterPosition(it)!!.itemView.findViewById<android.widget.TextView>(R.id.caption_subcategoryName).text.toString() })
        chips.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // toString gives the field's JSON text, so the containment test matches Romantic whether
        // the field holds a plain string or a list.
        val romantic = serverList({ "Romantic" in it["sub_category_name"].toString() })
        waitFor("the Romantic captions") { list.count() == romantic.size }
        assertEquals(romantic, (0 until list.count()).map { list.rowText(it) })

        shadowOf(screen).clickMenuItem(R.id.filter)
        idle()
        screen.shown<FiltersDialog>()!!.requireView().findViewById<RadioButton>(R.id.contributorCaptionplus).performClick()
        // The editors' filter corresponds to contributor_link captionplusapp in the table, while
        // the request body carries contributed_by CaptionPlus, as asserted below.
        val editors = serverList({ "Romantic" in it["sub_category_name"].toString() }, { it["contributor_link"].asString == "captionplusapp" })
        waitFor("the editors' Romantic captions") { list.count() == editors.size }
        assertEquals(editors, (0 until list.count()).map { list.rowText(it) })
        val sent = StandInServer.requests.last { it.path == "/read_caption" }.body
        assertEquals(true, sent.contains("\"contributed_by\":\"CaptionPlus\"") && sent.contains("\"sub_category_name\":\"Romantic\""))
    }

    @Test
    fun aLanguageTickedInTheFiltersNarrowsTheListToIt() {
        anonymousUser()
        val screen = openCategory("Love")
        shadowOf(screen).clickMenuItem(R.id.filter)
        idle()
        val langs = screen.shown<FiltersDialog>()!!.requireView().findViewById<RecyclerView>(R.id.langRecycler)
        // Languages load into the dialog asynchronously, so the test waits for them before laying
        // the list out.
        waitFor("the languages") { langs.count() > 0 }
        langs.layOut()
        (0 until langs.count()).map { langs.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<CheckBox>(R.id.language) }
            .single { it.text == "Hindi" }.performClick()
        val hindi = serverList({ it["lang"].asString == "Hindi" })
        val list = screen.captionList()
        waitFor("the Hindi captions") { list.count() == hindi.size }
        assertEquals(hindi, (0 until list.count()).map { list.rowText(it) })
        assertTrue(StandInServer.requests.last { it.path == "/read_caption" }.body.contains("\"lang\":\"Hindi\""))
    }

    /** The caption cards of CaptionsAdapter (here a contest's entries, as ContestDetailsActivity opens them). */
    @Test
    fun captionCardsShownWithNoStoredUserRegisterOneAnonymously() {
        // Passes the contest id and body the way ContestDetailsActivity does. No user is set up
        // beforehand, so the cards themselves must trigger the anonymous registration.
        val screen = start(CompleteContestActivity::class.java, Intent(app, CompleteContestActivity::class.java)
                .putExtra("contest_id", "60f8a9b0c1d2e3f4a5b6c702").putExtra("contest_body", "Complete the Caption"))
        val list = screen.view<RecyclerView>(R.id.contestCaptionRecycler)
        waitFor("the entries") { list.count() > 0 }
        list.layOut()
        waitFor("the anonymous user stored") {
            Prefs.getString("loginMethod") == "loginAnonymous" && AppDataBase.getAppDatabase(app).captionDao().userDetails != null
        }
        assertTrue(StandInServer.requests.any { it.path == "/register_user" })
    }

    @Test
    fun scrollingToTheEndLoadsTheNextPage() {
        // Adds 25 more Love captions so the category spans more than one page. The first load then
        // shows exactly 20 rows.
        StandInServer.edit { db ->
            repeat(25) { db.insert("captions", jobj("caption" to "Love note $it", "category_name" to "Love", "status" to "approved", "contributor_link" to "captionplusapp")) }
        }
        anonymousUser()
        val list = openCategory("Love").captionList()
        assertEquals(20, list.count())

        // Brings row 19, the last of the first page, into view. settle then reports a finished
        // drag so the list's scroll handling can ask for the next page.
        list.scrollToPosition(19)
        list.layOut()
        list.settle()
        waitFor("the second page") { list.count() > 20 }
        assertEquals(serverList().size, list.count())
    }

    @Test
    fun emptyCategoryShowsTheEmptyViewAndOfflineShowsRetry() {
        // Poetry is a new approved category with no captions, so its first load returns nothing.
        StandInServer.edit { it.insert("categories", jobj("cat_id" to "cat_poetry", "cat_name" to "Poetry", "cat_status" to "approved", "cat_contributor" to "editor")) }
        anonymousUser()
        val empty = openCategory("Poetry", waitForRows = false)
        waitFor("the empty view") { empty.view<View>(R.id.noItem).visibility == View.VISIBLE }

        val cm = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // Saves the current network so it can be restored before the retry.
        val network = (app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        // With no active network, the next screen opens in its offline state.
        cm.setActiveNetworkInfo(null)
        val offline = openCategory("Love", waitForRows = false)
        waitFor("the retry view") { offline.view<View>(R.id.noInternetLayout).visibility == View.VISIBLE }
        assertEquals(0, offline.captionList().count())

        cm.setActiveNetworkInfo(network)
        offline.view<View>(R.id.retryBtn).performClick()
        waitFor("the captions after retry") { offline.captionList().count() == serverList().size }
        assertEquals(View.GONE, offline.view<View>(R.id.noInternetLayout).visibility)
    }

    /**
     * Scrolls and lays out so the holder at i exists, then reads caption_desc, falling back to
     * completeContestTitle for contest rows. A row with neither view yields the string "null".
     */
    private fun RecyclerView.rowText(i: Int): String {
        scrollToPosition(i)
        layOut()
        val row = findViewHolderForAdapterPosition(i)!!.itemView
        return (row.findViewById<android.widget.TextView?>(R.id.caption_desc) ?: row.findViewById<android.widget.TextView?>(R.id.completeContestTitle))?.text.toString()
    }

    /** The user's scroll comes to rest: the list reports the drag and the idle state. */
    private fun RecyclerView.settle() {
        // setScrollState is not public, so reflection reaches it. Moving from DRAGGING to IDLE
        // makes RecyclerView dispatch onScrollStateChanged, as when a real gesture ends.
        val setState = RecyclerView::class.java.getDeclaredMethod("setScrollState", Int::class.javaPrimitiveType).apply { isAccessible = true }
        setState.invoke(this, RecyclerView.SCROLL_STATE_DRAGGING)
        setState.invoke(this, RecyclerView.SCROLL_STATE_IDLE)
        idle()
    }
}
