/*
 * Tests the hashtag category screen, opened with the same HashtagCategory extra the categories
 * grid sends, parsed by Gson from a row of the server's hashtag_categories table. Every opened
 * activity controller is kept in opened, so the @After hook can pause, stop and destroy each one
 * before the next test. Tests poll with waitFor until the tag-set and related-tag lists fill, read
 * row texts through the texts helper, and check the clipboard and the captionCopyCount pref after
 * copy clicks. Further cases cover the copy limit and its rewarded unlock, a no-network start
 * followed by retry and refresh after the server gains a row, and a sponsored category's banner.
 */
package fenvolor.com.captionplus.ui.activity.hashtag

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import fenvolor.com.captionplus.AppTest
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.model.HashtagCategory
import fenvolor.com.captionplus.ui.dialogs.RewardDialog
import fenvolor.com.captionplus.ui.dialogs.info.InfoDialog
import fenvolor.com.captionplus.utils.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer
import standin.server.jobj

/** A hashtag category's tag sets, copying them, its related tags, refresh and retry. */
class HashtagTest : AppTest() {

    /**
     * Controllers of every screen this test opened, all torn down in leave.
     */
    private val opened = ArrayList<ActivityController<HashtagActivity>>()

    /** Opens a category with the Intent the categories grid sends for it. */
    private fun open(name: String): HashtagActivity {
        // single fails if the name matches no row or more than one.
        val row = StandInServer.rows("hashtag_categories").single { it["hashcat_name"].asString == name }
        val category = Gson().fromJson(row, HashtagCategory::class.java)
        return Robolectric.buildActivity(HashtagActivity::class.java, Intent(app, HashtagActivity::class.java).putExtra("category", category))
                .setup().also { opened.add(it) }.get()
    }

    /** The user leaves the screen, so it stops listening for tag selections. */
    @After
    fun leave() = opened.forEach { it.pause().stop().destroy() }

    /**
     * Lays the list out, then reads the TextView with the given id at every adapter position; !!
     * fails if a position has no bound holder.
     */
    private fun RecyclerView.texts(id: Int) = layOut().let { rv ->
        (0 until rv.count()).map { rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(id).text.toString() }
    }

    private fun HashtagActivity.sets() = view<RecyclerView>(R.id.hashtagRecycler)

    /**
     * Text of the first clip item, or null when the clipboard holds no clip.
     */
    private fun clipboard() = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip?.getItemAt(0)?.text?.toString()

    @Test
    fun categoryShowsItsTagSetsAndRelatedTagsAndCopiesThem() {
        val screen = open("Travel")
        waitFor("the tag sets") { screen.sets().count() > 0 }
        assertEquals(listOf("Wanderlust", "Beach life"), screen.sets().texts(R.id.caption_hash_subcategoryName))
        // Each tag in a set is shown with a leading # and followed by a space, including the last
        // one.
        assertEquals("#travel #wanderlust #travelgram #instatravel #explore ", screen.sets().texts(R.id.hash_tags)[0])
        // Travel has no sponsor, so its banner stays hidden.
        assertEquals(View.GONE, screen.view<View>(R.id.sponsorBanner).visibility)

        // Copying the second set puts its tag line on the clipboard and raises the copy count from
        // 0 to 1.
        screen.sets().findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.copy_tags).performClick()
        assertEquals("#beach #beachlife #sunset #ocean #summer ", clipboard())
        assertEquals(1, Prefs.getInt("captionCopyCount", 0))

        val related = screen.view<RecyclerView>(R.id.suggestedHashtags)
        waitFor("the related tags") { related.count() > 0 }
        assertEquals(listOf("#wanderlust", "#travelgram", "#instatravel", "#explore"), related.texts(R.id.tag))
        // The button that copies selected related tags stays hidden until a chip is selected.
        assertEquals(View.GONE, screen.view<View>(R.id.copyHashtags).visibility)
        val chips = (0 until related.count()).map { related.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.tag) }
        // Selecting the first and fourth chips and then copying gives just those two tags, joined
        // by one space with no trailing space.
        chips[0].performClick()
        chips[3].performClick()
        idle()
        screen.view<View>(R.id.copyHashtags).performClick()
        assertEquals("#wanderlust #explore", clipboard())
    }

    @Test
    fun copyingPastTheFreeCountAsksForAVideoAndTheVideoUnlocksCopying() {
        // The count starts at 10, so one more copy is still allowed and the one after it is not.
        Prefs.putInt("captionCopyCount", 10)
        val screen = open("Travel")
        waitFor("the tag sets") { screen.sets().count() > 0 }
        val copy = screen.sets().layOut().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.copy_tags)

        copy.performClick()
        assertEquals("#travel #wanderlust #travelgram #instatravel #explore ", clipboard())
        assertEquals(11, Prefs.getInt("captionCopyCount", 0))
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).clearPrimaryClip()

        // The clipboard was cleared, so a null clip after this click shows the copy was refused:
        // an InfoDialog of type TYPE_COPY_HASHTAG appears and the count stays at 11.
        copy.performClick()
        idle()
        val dialog = screen.supportFragmentManager.fragments.filterIsInstance<InfoDialog>().single()
        assertEquals(InfoDialog.TYPE_COPY_HASHTAG, dialog.requireArguments().getString("type"))
        assertNull(clipboard())
        assertEquals(11, Prefs.getInt("captionCopyCount", 0))

        // Once bt_go leads to a RewardDialog, the count is reset to 0 and the same copy button
        // works again.
        dialog.requireView().findViewById<View>(R.id.bt_go).performClick()
        waitFor("the reward") { screen.supportFragmentManager.fragments.any { it is RewardDialog } }
        assertEquals(0, Prefs.getInt("captionCopyCount", 0))
        copy.performClick()
        assertEquals("#travel #wanderlust #travelgram #instatravel #explore ", clipboard())
    }

    @Test
    fun retryAfterNoNetworkAndRefreshLoadTheTagSetsAgain() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The current network info is saved so it can be restored for the retry.
        val network = cm.activeNetworkInfo
        // With no active network, the screen shows noInternetLayout and lists no sets.
        shadowOf(cm).setActiveNetworkInfo(null)
        val screen = open("Travel")
        waitFor("the retry view") { screen.view<View>(R.id.noInternetLayout).visibility == View.VISIBLE }
        assertEquals(0, screen.sets().count())

        shadowOf(cm).setActiveNetworkInfo(network)
        screen.view<View>(R.id.retryBtn).performClick()
        waitFor("the tag sets after retry") { screen.sets().count() == 2 }
        assertEquals(View.GONE, screen.view<View>(R.id.noInternetLayout).visibility)

        // A third approved Travel tag group for all countries is added on the server, so the
        // refresh must fetch it.
        StandInServer.edit {
            it.table("tag_groups").add(jobj("_id" to "60c2e3f4a5b6c7d8e9fa0b09", "tag_category_name" to "Travel",
                    "tag_subcategory_name" to "Monsoon", "tags" to listOf("monsoon", "rain"), "tag_status" to "approved", "tag_country" to "all"))
        }
        // onRefresh is called directly, and the list must grow from 2 to 3 sets with Monsoon last.
        screen.onRefresh()
        waitFor("the refreshed tag sets") { screen.sets().count() == 3 }
        assertEquals(listOf("Wanderlust", "Beach life", "Monsoon"), screen.sets().texts(R.id.caption_hash_subcategoryName))
    }

    @Test
    fun aSponsoredCategoryShowsItsSponsorWhoseBannerOpensTheSponsorsLink() {
        // A new sponsored category, Trek, with no tag groups: the screen shows noItem and still
        // shows the sponsor banner with the contributor name.
        StandInServer.edit {
            it.table("hashtag_categories").add(jobj("_id" to "60c1d2e3f4a5b6c7d8e9fa09", "hashcat_id" to "hcat_trek", "hashcat_name" to "Trek",
                    "hashcat_status" to "approved", "hashcat_contributor" to StandInServer.baseUrl + "media/hcat_travel.png",
                    "hashcat_contributor_name" to "Trail Co", "hashcat_contributor_link" to "https://trail.example/", "countries" to listOf("all")))
        }
        val screen = open("Trek")
        waitFor("the empty category") { screen.view<View>(R.id.noItem).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, screen.view<View>(R.id.sponsorBanner).visibility)
        assertEquals("Trail Co", screen.view<TextView>(R.id.sponsoredBy).text.toString())

        // The banner tap starts a VIEW Intent on the contributor link.
        screen.view<View>(R.id.sponsorBanner).performClick()
        val link = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://trail.example/", link.action to link.dataString)
    }
}
