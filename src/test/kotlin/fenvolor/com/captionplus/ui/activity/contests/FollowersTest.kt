/*
 * Drives the follow screens against StandInServer as the seeded user ASHA, from the profile tab
 * into FollowingActivity and then into a followed user's captions. The first test opens both pages
 * of that screen, unfollows from the captions screen, and checks the follows table, that the
 * screen closes and the reloaded empty list. The second test opens a category's caption list and
 * follows and unfollows writers from their caption rows. Rows are read in one of two ways: bound
 * directly by the adapter, or taken from view holders after layOut().
 */
package fenvolor.com.captionplus.ui.activity.contests

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import fenvolor.com.captionplus.AppTest
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.ui.activity.caption.CaptionActivity
import fenvolor.com.captionplus.ui.activity.followers.FollowingActivity
import fenvolor.com.captionplus.ui.activity.followers.captionFollowers.FollowerCaptionActivity
import fenvolor.com.captionplus.ui.activity.followers.follower.FollowerFragment
import fenvolor.com.captionplus.ui.activity.followers.following.FollowingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.Test
import standin.server.StandInServer
import standin.server.jobj

/** My followers and the users I follow, a followed user's captions, and unfollowing. */
class FollowersTest : AppTest() {

    /**
     * Reads the follows table afresh on each call, so waitFor can poll it. It is true only if one
     * row pairs follower_oid who with followed_oid whom.
     */
    private fun follows(who: String, whom: String) = StandInServer.rows("follows").any { it["follower_oid"].asString == who && it["followed_oid"].asString == whom }

    /** Every row of the list, each bound by the list's own adapter. */
    private fun RecyclerView.rows(): List<View> {
        // The adapter is cast so that createViewHolder and bindViewHolder accept a plain
        // ViewHolder.
        @Suppress("UNCHECKED_CAST") val a = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Each position is bound into a new holder rather than through layout, so every row is
        // returned whatever the list shows.
        return (0 until a.itemCount).map { pos -> a.createViewHolder(this, a.getItemViewType(pos)).also { a.bindViewHolder(it, pos) }.itemView }
    }

    /**
     * Returns R.id.name for each position in adapter order, after layOut(). The !! fails the test
     * if a position has no holder.
     */
    private fun RecyclerView.names() = layOut().let { rv -> (0 until rv.count()).map { rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.name).text.toString() } }

    @Test
    fun followListsLeadToAUsersCaptionsAndUnfollowReachesTheServer() {
        signedInAs(ASHA)
        val profile = openProfileTab().requireView()
        // The header is expanded at rest, and the row of follow counts shows under it.
        assertTrue(profile.findViewById<View>(R.id.followFollowing_ll).isShown)
        // The followers button and the following button both start FollowingActivity.
        profile.findViewById<View>(R.id.follower_btn).performClick()
        val followersScreen = followController(FollowingActivity::class.java)
        // The followers button opens the pager on page 0.
        assertEquals(0, followersScreen.get().view<ViewPager>(R.id.viewpager).currentItem)
        val followers = followersScreen.get().supportFragmentManager.fragments.filterIsInstance<FollowerFragment>().single()
                .requireView().findViewById<RecyclerView>(R.id.recycler_follower)
        waitFor("my followers") { followers.count() == 2 }
        // Compared as sets, so the order of the followers is not checked.
        assertEquals(setOf("Rohan Mehta", "Meera Iyer"), followers.names().toSet())
        // The first FollowingActivity is torn down before the second one is started from the
        // following button.
        followersScreen.pause().stop().destroy()

        profile.findViewById<View>(R.id.following_btn).performClick()
        val controller = followController(FollowingActivity::class.java)
        val following = controller.get()
        // The same activity opens on page 1 when started from the following button.
        assertEquals(1, following.view<ViewPager>(R.id.viewpager).currentItem)
        // This list is kept so the FollowingFragment can be found again after the screen is
        // resumed.
        val fragments = following.supportFragmentManager.fragments
        val followed = fragments.filterIsInstance<FollowingFragment>().single().requireView().findViewById<RecyclerView>(R.id.following_recyl)
        waitFor("the users I follow") { followed.count() == 1 }
        assertEquals(listOf("Rohan Mehta"), followed.names())

        followed.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.layout_parent).performClick()
        // Pausing and stopping the following screen mimics what happens when the captions screen
        // covers it.
        controller.pause().stop()
        val captions = follow(FollowerCaptionActivity::class.java)
        val list = captions.view<RecyclerView>(R.id.captionFollowRecycler)
        waitFor("Rohan's captions") { list.count() == 2 }
        // Rohan's newest caption is an image caption (cap1007), followed by an image with text (cap1004).
        val row = list.layOut().findViewHolderForAdapterPosition(0)!!.itemView
        // The label reads "UnFollow" because ASHA follows ROHAN.
        assertEquals("UnFollow", row.findViewById<TextView>(R.id.img_followingText).text.toString())
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.img_followingText).visibility)

        // Tapping the writer's picture area on an image row sends the unfollow.
        row.findViewById<View>(R.id.img_dpLayout).performClick()
        waitFor("the unfollow on the server") { StandInServer.rows("follows").none { it["follower_oid"].asString == ASHA && it["followed_oid"].asString == ROHAN } }
        waitFor("the captions screen to close") { captions.isFinishing }
        // Resuming the following screen makes it reload the list, which is empty now. The noItem
        // view is therefore expected to show.
        controller.start().resume()
        val empty = fragments.filterIsInstance<FollowingFragment>().single().requireView().findViewById<View>(R.id.noItem)
        waitFor("the following list to be reloaded") { empty.visibility == View.VISIBLE }
    }

    @Test
    fun aCaptionListFollowsAndUnfollowsItsWriters() {
        signedInAs(ASHA)
        val travel = runBlocking {
            // Asks the server for categories with country "all" from offset "0". The Travel entry
            // is passed as the "category" extra.
            CaptionPlusClient.getInstance(app).readCaptionCategories(jobj("details" to jobj("country" to "all"), "offset" to "0"))
        }.body()!!.categoryData.single { it.catName == "Travel" }
        // As a category tile of the captions grid opens it.
        val captions = start(CaptionActivity::class.java, Intent(app, CaptionActivity::class.java).putExtra("category", travel))
        val list = captions.view<RecyclerView>(R.id.captionRecycler)
        waitFor("the captions") { list.count() > 0 }

        // Meera's row is found by its text, not its position, so the order of captions does not
        // matter.
        val meera = list.rows().single { it.findViewById<TextView>(R.id.caption_desc)?.text?.startsWith("Rain on the window") == true }
        assertEquals(View.VISIBLE, meera.findViewById<View>(R.id.followText).visibility)
        // Tapping her picture area must add the follows row ASHA→MEERA.
        meera.findViewById<View>(R.id.dpLayout).performClick()
        waitFor("the follow on the server") { follows(ASHA, MEERA) }
        waitFor("the snackbar") { captions.shownTexts().any { it.startsWith("You are now following") } }
        // The snackbar's action opens the new writer's captions. lastStarted() skips any earlier
        // starts.
        captions.window.decorView.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        val opened = lastStarted()
        assertStarted(FollowerCaptionActivity::class.java, opened)
        // The captions screen learns whose captions to show from the followed_oid extra.
        assertEquals(MEERA, opened!!.getStringExtra("followed_oid"))

        // Rohan, whom Asha follows, wrote an image caption with text.
        val rohan = list.rows().first { it.findViewById<TextView>(R.id.text_img_caption_desc)?.text == "The mountains are calling and I must go." }
        // Image-with-text rows use their own txt_img_ view ids for the follow label and the
        // picture area.
        assertEquals(View.VISIBLE, rohan.findViewById<View>(R.id.txt_img_followingText).visibility)
        rohan.findViewById<View>(R.id.txt_img_dpLayout).performClick()
        waitFor("the unfollow on the server") { !follows(ASHA, ROHAN) }
    }
}
