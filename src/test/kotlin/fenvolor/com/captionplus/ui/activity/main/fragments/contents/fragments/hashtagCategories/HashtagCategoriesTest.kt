/*
 * These tests check that the hashtag category grid loads the categories of the device's country
 * from the server, and that a tap opens one. The SIM country is set, and the single
 * read_hashtag_category request must name that country together with "all". Tapping a category
 * starts HashtagActivity with the tapped HashtagCategory as a serializable extra. A refresh then
 * lists the tapped category first. The second test marks every server category pending; it expects
 * one request and an empty grid rather than repeated asking.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.contents.fragments.hashtagCategories

import android.content.Context
import android.telephony.TelephonyManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import fenvolor.com.captionplus.AppTest
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.model.HashtagCategory
import fenvolor.com.captionplus.ui.activity.hashtag.HashtagActivity
import fenvolor.com.captionplus.ui.activity.main.fragments.contents.ContentsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer
import fenvolor.com.captionplus.ui.activity.main.returningLaunch

/** The hashtag categories of the device's country, from the server; a tap opens one. */
class HashtagCategoriesTest : AppTest() {

    /**
     * Lays out all positions, then reads each category's name label; the !! fails the test if a
     * holder is missing.
     */
    private fun RecyclerView.names() = layOut().let { rv ->
        (0 until rv.count()).map { rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.hash_categoryName).text.toString() }
    }

    @Test
    fun categoriesOfTheCountryAreShownAndTheTappedOneOpensAndComesFirstNextTime() {
        // With the SIM country ISO set to "in", the request body is expected to carry hashcountry
        // "India,all": the country's name followed by all.
        shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setSimCountryIso("in")
        val main = returningLaunch()
        var page: HashtagCategoryFragment? = null
        // The block succeeds only once both single() lookups find exactly one fragment each.
        waitFor("the hashtags page") {
            page = main.supportFragmentManager.fragments.filterIsInstance<ContentsFragment>().single()
                    .childFragmentManager.fragments.filterIsInstance<HashtagCategoryFragment>().single()
            true
        }
        val grid = page!!.requireView().findViewById<RecyclerView>(R.id.hashtagCategories)
        waitFor("the categories") { grid.count() == 2 }
        assertEquals(listOf("#Travel", "#Food"), grid.names())
        assertTrue(StandInServer.requests.single { it.path == "/read_hashtag_category" }.body.contains("\"hashcountry\":\"India,all\""))

        // Position 1 is #Food in the served order, so the extra must carry its id, hcat_food.
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(HashtagActivity::class.java.name, opened.component!!.className)
        assertEquals("hcat_food", (opened.getSerializableExtra("category") as HashtagCategory).hashcatId)

        // The refresh installs a new adapter while the count stays 2. Waiting for a different
        // adapter instance is therefore what shows the reload finished.
        val shown = grid.adapter
        page!!.onRefresh()
        waitFor("the categories again") { grid.adapter !== shown }
        // The category opened last now leads, so #Food and #Travel swap places.
        assertEquals(listOf("#Food", "#Travel"), grid.names())
    }

    @Test
    fun withNoApprovedCategoryTheServerIsAskedOnceAndTheGridStaysEmpty() {
        // Every row is set to pending, so the server has no approved category to return.
        StandInServer.edit { s -> s.table("hashtag_categories").forEach { it.addProperty("hashcat_status", "pending") } }
        val main = returningLaunch()
        var page: HashtagCategoryFragment? = null
        waitFor("the hashtags page") {
            page = main.supportFragmentManager.fragments.filterIsInstance<ContentsFragment>().single()
                    .childFragmentManager.fragments.filterIsInstance<HashtagCategoryFragment>().single()
            true
        }
        val grid = page!!.requireView().findViewById<RecyclerView>(R.id.hashtagCategories)
        fun asked() = StandInServer.requests.count { it.path == "/read_hashtag_category" }
        // The wait ends on either outcome, an adapter set or a second request, so the assertions
        // below can tell which one happened.
        waitFor("the empty grid or another request") { grid.adapter != null || asked() > 1 }
        assertEquals(1, asked())
        assertEquals(0, grid.count())
    }
}
