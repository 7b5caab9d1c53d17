/*
 * Checks the profile tab for ASHA: the user name, the follower and following counts loaded from
 * the server, and the submission and favourite pages.
 */
package fenvolor.com.captionplus.ui.activity.contests

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import fenvolor.com.captionplus.AppTest
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.ui.activity.main.fragments.profile.fragments.favourite.FavouriteFragment
import fenvolor.com.captionplus.ui.activity.main.fragments.profile.fragments.submissions.SubmissionFragment
import org.junit.Assert.assertEquals
import org.junit.Test

/** The profile tab of a signed-in user. */
class ProfileTest : AppTest() {

    @Test
    fun profileTabShowsSubmissionsFavouritesAndFollowCounts() {
        signedInAs(ASHA)
        val tab = openProfileTab()
        val profile = tab.requireView()
        assertEquals("Asha Verma", profile.findViewById<TextView>(R.id.userName).text.toString())
        // The counts stay hidden until the server answers, so the test waits for both to be
        // visible.
        waitFor("the follow counts") { profile.findViewById<TextView>(R.id.followerText).visibility == View.VISIBLE &&
                profile.findViewById<TextView>(R.id.followingText).visibility == View.VISIBLE }
        // Two followers and one followed user, matching the seeded follows that FollowersTest
        // relies on.
        assertEquals("2", profile.findViewById<TextView>(R.id.followerText).text.toString())
        assertEquals("1", profile.findViewById<TextView>(R.id.followingText).text.toString())

        // The submission and favourite pages are child fragments of the profile tab.
        val pages = tab.childFragmentManager.fragments
        val submissions = pages.filterIsInstance<SubmissionFragment>().single().requireView().findViewById<RecyclerView>(R.id.submissionRecycler)
        waitFor("my submissions") { submissions.count() == 3 }
        // Three submissions, checked in the order the list shows them.
        assertEquals(listOf("Inhale the future, exhale the past.", "Petrichor is my favourite perfume.", "तुम मिले तो लगा, ज़िंदगी मुकम्मल हो गई।"),
                (0..2).map { submissions.layOut().findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.caption_desc).text.toString() })
        val favourites = pages.filterIsInstance<FavouriteFragment>().single().requireView().findViewById<RecyclerView>(R.id.favourites)
        // Exactly one favourite caption.
        waitFor("my favourites") { favourites.count() == 1 }
        assertEquals("You are my today and all of my tomorrows.",
                favourites.layOut().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.captionTxt).text.toString())
    }
}
