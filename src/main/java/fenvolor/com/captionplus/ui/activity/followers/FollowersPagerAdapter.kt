/*
 * Supplies the two pages of a tab pager: a follower list at position 0 and a following list at
 * position 1, each built fresh by getItem and titled by getPageTitle. The state pager resumes only
 * the visible page, so other created pages stay at most started.
 */
package fenvolor.com.captionplus.ui.activity.followers

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import fenvolor.com.captionplus.ui.activity.followers.follower.FollowerFragment
import fenvolor.com.captionplus.ui.activity.followers.following.FollowingFragment

class FollowersPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm,  BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Any position other than 0 or 1 falls back to a follower page, although getCount keeps the
     * pager to positions 0 and 1.
     */
    override fun getItem(position: Int): Fragment {
        // getItem is called to instantiate fragment for the given page.
        return when (position) {
            0 -> FollowerFragment()
            1 -> FollowingFragment()
            else -> FollowerFragment()
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            0 -> "Followers"
            1 -> "Following"
            else -> null
        }
    }

    override fun getCount(): Int {
        return 2
    }
}
