/*
 * Supplies the feed pager with two pages, stories at position 0 and games at 1, together with
 * their tab titles.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.feed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import fenvolor.com.captionplus.ui.activity.main.fragments.feed.game.GameFragment
import fenvolor.com.captionplus.ui.activity.main.fragments.feed.story.StoryFragment

/**
 * With this behaviour only the visible page is resumed, and the off-screen page stays started.
 */
class FeedPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> StoryFragment()
            1 -> GameFragment()
            else -> StoryFragment()
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            0 -> "Stories"
            1 -> "Games"
            else -> null
        }
    }

    override fun getCount(): Int {
        // Fixing the count at 2 keeps the pager's positions within 0 and 1.
        return 2
    }
}
