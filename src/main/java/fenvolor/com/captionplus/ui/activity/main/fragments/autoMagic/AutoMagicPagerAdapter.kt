/*
 * Supplies the two pages of the suggestion pager, captions then hashtags, both built for the same
 * search term. Only the current page is resumed; the other stays at most started, and pages may be
 * destroyed and recreated from saved state.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.autoMagic

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import fenvolor.com.captionplus.ui.activity.search.fragment.caption.CaptionFragment
import fenvolor.com.captionplus.ui.activity.search.fragment.hashtag.HashtagFragment

class AutoMagicPagerAdapter(fm: FragmentManager, private val searchTerm: String) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> CaptionFragment.getInstance("suggestion", searchTerm)
            else -> HashtagFragment.getInstance(searchTerm)
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            0 -> "Captions"
            1 -> "Hashtags"
            else -> null
        }
    }

    /**
     * Must agree with getItem and getPageTitle, which name only positions 0 and 1.
     */
    override fun getCount(): Int {
        return 2
    }
}
