/*
 * Feeds a ViewPager one RunningContestFragment per Contest in list, built from list[position].
 * Only the page on screen reaches the resumed state; the other pages stop at started.
 */
package fenvolor.com.captionplus.ui.activity.contests.runningContest

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import fenvolor.com.captionplus.model.Contest

class RunningContestAdapter(manager: FragmentManager, private val list: List<Contest>) : FragmentPagerAdapter(manager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment = RunningContestFragment.getInstance(list[position])

    override fun getCount() = list.size
}
