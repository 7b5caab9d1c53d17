package fenvolor.com.captionplus.ui.activity.contests

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import fenvolor.com.captionplus.AppTest
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.ui.activity.followers.FollowingActivity
import fenvolor.com.captionplus.ui.activity.followers.captionFollowers.FollowerCaptionActivity
import fenvolor.com.captionplus.ui.activity.followers.follower.FollowerFragment
import fenvolor.com.captionplus.ui.activity.followers.following.FollowingFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import standin.server.StandInServer

/** J39: my followers and the users I follow, a followed user's captions, and unfollowing. */
class FollowersTest : AppTest() {

    private fun RecyclerView.names() = layOut().let { rv -> (0 until rv.count()).map { rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.name).text.toString() } }

    @Test
    fun followListsLeadToAUsersCaptionsAndUnfollowReachesTheServer() {
        signedInAs(ASHA)
        // As the profile tab's "following" button opens it.
        val controller = org.robolectric.Robolectric.buildActivity(FollowingActivity::class.java,
                Intent(app, FollowingActivity::class.java).putExtra("current_pos", 1)).setup()
        val following = controller.get()
        val fragments = following.supportFragmentManager.fragments
        val followers = fragments.filterIsInstance<FollowerFragment>().single().requireView().findViewById<RecyclerView>(R.id.recycler_follower)
        val followed = fragments.filterIsInstance<FollowingFragment>().single().requireView().findViewById<RecyclerView>(R.id.following_recyl)
        waitFor("followers and followed users") { followers.count() == 2 && followed.count() == 1 }
        assertEquals(setOf("Rohan Mehta", "Meera Iyer"), followers.names().toSet())
        assertEquals(listOf("Rohan Mehta"), followed.names())

        followed.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.layout_parent).performClick()
        controller.pause().stop()
        val captions = follow(FollowerCaptionActivity::class.java)
        val list = captions.view<RecyclerView>(R.id.captionFollowRecycler)
        waitFor("Rohan's captions") { list.count() == 2 }
        // Rohan's newest caption is an image caption (cap1007), followed by an image with text (cap1004).
        val row = list.layOut().findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("UnFollow", row.findViewById<TextView>(R.id.img_followingText).text.toString())
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.img_followingText).visibility)

        row.findViewById<View>(R.id.img_dpLayout).performClick()
        waitFor("the unfollow on the server") { StandInServer.rows("follows").none { it["follower_oid"].asString == ASHA && it["followed_oid"].asString == ROHAN } }
        waitFor("the captions screen to close") { captions.isFinishing }
        controller.start().resume()
        val empty = fragments.filterIsInstance<FollowingFragment>().single().requireView().findViewById<View>(R.id.noItem)
        waitFor("the following list to be reloaded") { empty.visibility == View.VISIBLE }
    }
}
