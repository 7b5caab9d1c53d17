/*
 * Gives a pager one fragment per Story in list. Ad cards become a full-screen ad fragment, and
 * every other story becomes an article fragment.
 */
package fenvolor.com.captionplus.ui.activity.storyFull

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import fenvolor.com.captionplus.adHelpers.FullScreenAdAdmob
import fenvolor.com.captionplus.adHelpers.FullScreenAdFAN
import fenvolor.com.captionplus.model.Story
import fenvolor.com.captionplus.ui.activity.storyFull.fragment.ArticleFullScreenFragment
import fenvolor.com.captionplus.utils.Constants

class ViewPagerAdapter(fm: FragmentManager, val list: List<Story>) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(p0: Int): Fragment {
        // "AdCard" entries get an ad fragment: the AdMob one when ADS_FROM is "admob", otherwise
        // the FAN one.
        return if (list[p0].cardType == "AdCard") {
            if (Constants.ADS_FROM.contentEquals("admob")) FullScreenAdAdmob() else FullScreenAdFAN()
        } else ArticleFullScreenFragment.newInstance(list[p0])
    }

    /**
     * The page count follows list.size.
     */
    override fun getCount() = list.size
}
