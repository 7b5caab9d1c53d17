/*
 * Opens the Travel hashtag category from its server row, taps the analytics button of the first
 * tag set and follows into the analytics activity, whose list is laid out and returned. The single
 * test checks that the five tags are listed without the #. Once every count view is visible, it
 * checks each row's post count text and that the first row's progress view is hidden.
 */
package fenvolor.com.captionplus.ui.activity.hashtagAnalytics

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import fenvolor.com.captionplus.AppTest
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.model.HashtagCategory
import fenvolor.com.captionplus.ui.activity.hashtag.HashtagActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import standin.server.StandInServer

/** The public post count of each tag of a set. */
class HashtagAnalyticsTest : AppTest() {

    /** Analytics of the first tag set of the Travel category, opened from its row. */
    private fun analyticsOfTheFirstTravelSet(): RecyclerView {
        val row = StandInServer.rows("hashtag_categories").single { it["hashcat_name"].asString == "Travel" }
        val screen = start(HashtagActivity::class.java, Intent(app, HashtagActivity::class.java)
                .putExtra("category", Gson().fromJson(row, HashtagCategory::class.java)))
        val sets = screen.view<RecyclerView>(R.id.hashtagRecycler)
        waitFor("the tag sets") { sets.count() > 0 }
        sets.layOut().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.analytics).performClick()
        // follow picks up the activity that the analytics tap started, and layOut binds its rows
        // so row can read them.
        return follow(HashtagAnalyticsActivity::class.java).view<RecyclerView>(R.id.recyclerview).layOut()
    }

    /**
     * The view with the given id in the row at position i; !! fails if that row is not bound.
     */
    private fun RecyclerView.row(i: Int, id: Int) = findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextView>(id)

    @Test
    fun eachTagOfASetShowsItsPublicPostCount() {
        val list = analyticsOfTheFirstTravelSet()
        assertEquals(listOf("travel", "wanderlust", "travelgram", "instatravel", "explore"), (0 until list.count()).map { list.row(it, R.id.tag).text.toString() })
        // Counts are shown after the tags, and the wait ends only when every row's count is
        // visible.
        waitFor("the counts") { (0 until list.count()).all { list.row(it, R.id.count).visibility == View.VISIBLE } }
        assertEquals(listOf("612345678 public posts", "150234567 public posts", "0 public posts", "0 public posts", "0 public posts"),
                (0 until list.count()).map { list.row(it, R.id.count).text.toString() })
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.progress).visibility)
    }
}
