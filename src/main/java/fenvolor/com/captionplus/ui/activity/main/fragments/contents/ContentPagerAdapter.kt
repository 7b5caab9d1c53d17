/*
 * Supplies a pager with three fixed tabs, each with a matching title: position 0 is the caption
 * category list, 1 is the suggestions screen and 2 is the hashtag category list.
 * FragmentStatePagerAdapter creates pages on demand through getItem, and
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the resumed state.
 * getCount keeps positions between 0 and 2.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.contents

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import fenvolor.com.captionplus.ui.activity.main.fragments.autoMagic.AutoMagicFragment
import fenvolor.com.captionplus.ui.activity.main.fragments.contents.fragments.captionCategories.CaptionCategoryFragment
import fenvolor.com.captionplus.ui.activity.main.fragments.contents.fragments.hashtagCategories.HashtagCategoryFragment

class ContentPagerAdapter(fm: FragmentManager) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getPageTitle(position: Int): CharSequence? {
        when (position) {
            0 -> return "Captions"
            1 -> return "Suggestions"
            2 -> return "Hashtags"
        }
        return null
    }

    override fun getCount(): Int {
        return 3
    }

    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> CaptionCategoryFragment()
            1 -> AutoMagicFragment()
            2 -> HashtagCategoryFragment()
            else -> CaptionCategoryFragment()
        }
    }
}
