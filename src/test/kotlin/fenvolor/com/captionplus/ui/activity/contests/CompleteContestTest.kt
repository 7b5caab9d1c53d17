/*
 * Tests the complete-the-caption contest from two places. One is its own CompleteContestActivity,
 * opened with a contest id and body. The other is the prompt card shown inside a category's
 * caption list. Each test fills in and submits a completion, then checks the matching row in
 * StandInServer's completions table. The first test also requires the reloaded list to show the
 * new entry first, and exactly once.
 */
package fenvolor.com.captionplus.ui.activity.contests

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import fenvolor.com.captionplus.AppTest
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.ui.activity.caption.CaptionActivity
import fenvolor.com.captionplus.ui.activity.completeContest.CompleteContestActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import standin.server.StandInServer
import standin.server.jobj

/** The complete-the-caption contest, on its own screen and as the prompt card in a caption list. */
class CompleteContestTest : AppTest() {

    /**
     * Lays the list out so view holders exist; !! throws if position pos is not bound.
     */
    private fun RecyclerView.text(pos: Int) =
            layOut().findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<TextView>(R.id.caption_desc).text.toString()

    @Test
    fun completionIsSubmittedAndListedOnce() {
        signedInAs(ASHA)
        // As ContestDetailsActivity's "take challenge" opens it for a "Caption completion" contest.
        val screen = start(CompleteContestActivity::class.java, Intent(app, CompleteContestActivity::class.java)
                .putExtra("contest_id", "60f8a9b0c1d2e3f4a5b6c702").putExtra("contest_body", "Complete the Caption"))
        val list = screen.view<RecyclerView>(R.id.contestCaptionRecycler)
        // Two seeded entries come first; after the submit, three are expected.
        waitFor("the entries") { list.count() == 2 }
        assertEquals("asha.writes", screen.view<TextView>(R.id.userName).text.toString())

        val language = screen.view<Spinner>(R.id.language)
        val categories = screen.view<Spinner>(R.id.categories)
        // Both spinners must hold more than one item before a value past the first can be chosen.
        waitFor("languages and categories") { (language.adapter?.count ?: 0) > 1 && (categories.adapter?.count ?: 0) > 1 }
        // first throws if "Hindi" is missing. The categories spinner lists names in upper case
        // ("LOVE"), while the server stores "Love".
        language.setSelection((0 until language.adapter.count).first { language.adapter.getItem(it) == "Hindi" })
        categories.setSelection((0 until categories.adapter.count).first { categories.adapter.getItem(it) == "LOVE" })
        screen.view<EditText>(R.id.caption).setText("Life is too short to skip dessert.")
        // Lets the selection listeners and text watcher run before Submit reads the form.
        idle()
        screen.view<View>(R.id.submitContest).performClick()

        waitFor("the entry on the server") { StandInServer.rows("completions").any { it["caption"].asString == "Life is too short to skip dessert." } }
        val entry = StandInServer.rows("completions").single { it["caption"].asString == "Life is too short to skip dessert." }
        assertEquals("60f8a9b0c1d2e3f4a5b6c702", entry["contest_oid"].asString)
        assertEquals("Love", entry["category_name"].asString)
        assertEquals("Hindi", entry["lang"].asString)
        // Waits for at least three rows with the new caption on top, then requires exactly three.
        // A second listing of the same entry would fail the check.
        waitFor("the reloaded entries") { list.count() >= 3 && list.text(0) == "Life is too short to skip dessert." }
        assertEquals(3, list.count())
    }

    @Test
    fun promptCardInACaptionListSubmitsACompletionInline() {
        signedInAs(ASHA)
        // Loads the category through the app's own client, so CaptionActivity gets the same object
        // a category tile would pass.
        val love = runBlocking {
            CaptionPlusClient.getInstance(app).readCaptionCategories(jobj("details" to jobj("country" to "all"), "offset" to "0"))
        }.body()!!.categoryData.single { it.catName == "Love" }
        // As a category tile of the captions grid opens it.
        val captions = start(CaptionActivity::class.java, Intent(app, CaptionActivity::class.java).putExtra("category", love))
        val list = captions.view<RecyclerView>(R.id.captionRecycler)
        waitFor("the captions") { list.count() > 0 }
        // Binds each position and keeps its item view; single requires exactly one row holding a
        // submit button, the prompt card.
        val card = (0 until list.count()).map { list.layOut().findViewHolderForAdapterPosition(it)!!.itemView }
                .single { it.findViewById<View>(R.id.submitBtn) != null }
        // The prompt is shown cut short with "...".
        assertEquals("Life is too short to ...", card.findViewById<TextView>(R.id.completeContestTitle).text.toString())
        assertEquals("asha.writes", card.findViewById<TextView>(R.id.userName).text.toString())
        card.findViewById<EditText>(R.id.completeContestCaption).setText("Life is too short to wait.")
        card.findViewById<View>(R.id.submitBtn).performClick()

        waitFor("the entry on the server") { StandInServer.rows("completions").any { it["caption"].asString == "Life is too short to wait." } }
        val entry = StandInServer.rows("completions").single { it["caption"].asString == "Life is too short to wait." }
        assertEquals("60f8a9b0c1d2e3f4a5b6c702", entry["contest_oid"].asString)
        // The completion carries the handle without "@" as contributor_link.
        assertEquals("asha.writes", entry["contributor_link"].asString)
    }
}
