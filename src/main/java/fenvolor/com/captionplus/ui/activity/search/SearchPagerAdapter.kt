/*
 * Supplies the three result tabs: captions, hashtags and stories. Each tab's fragment is built for
 * the same searchWord given to the adapter.
 */
package fenvolor.com.captionplus.ui.activity.search

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import fenvolor.com.captionplus.ui.activity.main.fragments.feed.story.StoryFragment
import fenvolor.com.captionplus.ui.activity.search.fragment.caption.CaptionFragment
import fenvolor.com.captionplus.ui.activity.search.fragment.hashtag.HashtagFragment

class SearchPagerAdapter(fm: FragmentManager, private val searchWord: String) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int {
        // This count must match the cases in getItem and getPageTitle.
        return 3

    }

    /**
     * Positions 0 and 1 give the caption and hashtag fragments, and any other position, which is 2
     * here, gives the story fragment.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {

            0 -> CaptionFragment.getInstance("search", searchWord)
            1 -> HashtagFragment.getInstance(searchWord)
            else -> StoryFragment.getInstance(searchWord)

        }
    }

    /**
     * Gives no title for positions past 2.
     */
    override fun getPageTitle(position: Int): CharSequence? {

        return when (position) {

            0 -> "Captions"
            1 -> "Hashtags"
            2 -> "Stories"
            else -> null

        }
    }
}
