/*
 * Supplies the tabs of a contest's entries pager, with a layout that depends on contest status. A
 * "completed" contest gets Winners, Popular and Latest tabs, and any other status gets Popular and
 * Latest. getItem, getCount and getPageTitle each test the same status string, so their positions
 * line up.
 */
package fenvolor.com.captionplus.ui.activity.contestDetails

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import fenvolor.com.captionplus.model.Contest
import fenvolor.com.captionplus.ui.activity.contestDetails.fragments.latestEntries.LatestEntriesFragment
import fenvolor.com.captionplus.ui.activity.contestDetails.fragments.popularEntries.PopularEntriesFragment
import fenvolor.com.captionplus.ui.activity.contestDetails.fragments.winners.WinnersFragment

class ContestEntriesPager(fm: FragmentManager, val contest: Contest) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * The else branches map the last position to Latest, so a completed contest at position 2 gets
     * LatestEntriesFragment.
     */
    override fun getItem(position: Int): Fragment {
        if (contest.status.equals("completed")) {
            when (position) {
                0 -> return WinnersFragment.getInstance(contest)
                1 -> return PopularEntriesFragment.getInstance(contest.id, contest.contestCategory)
                else -> return LatestEntriesFragment.getInstance(contest.id, contest.contestCategory)
            }
        } else {
            when (position) {
                0 -> return PopularEntriesFragment.getInstance(contest.id, contest.contestCategory)
                else -> return LatestEntriesFragment.getInstance(contest.id, contest.contestCategory)
            }
        }
    }

    /**
     * The count must agree with the branches in getItem and getPageTitle; adding a tab means
     * changing all three.
     */
    override fun getCount(): Int {
        return if (contest.status.equals("completed")) 3 else 2
    }

    /**
     * Positions beyond the count get a null title rather than an error.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        if (contest.status.equals("completed")) {
            when (position) {
                0 -> return "Winners"
                1 -> return "Popular"
                2 -> return "Latest"
                else -> return null
            }
        } else {
            when (position) {
                0 -> return "Popular"
                1 -> return "Latest"
                else -> return null
            }
        }
    }

}
