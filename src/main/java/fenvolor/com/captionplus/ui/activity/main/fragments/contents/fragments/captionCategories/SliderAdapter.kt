/*
 * Feeds a view pager with one SliderFragment per banner, keeping the page count equal to the
 * banner list's size.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.contents.fragments.captionCategories

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import fenvolor.com.captionplus.model.Banner
import fenvolor.com.captionplus.ui.activity.main.fragments.contents.fragments.captionCategories.slider.SliderFragment

class SliderAdapter(manager: FragmentManager, private val banners: List<Banner>) : FragmentPagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {


    /**
     * Position always falls within banners, because getCount reports the list's size.
     */
    override fun getItem(position: Int): Fragment {
        return SliderFragment.getInstance(banners[position])
    }

    override fun getCount(): Int {
        return banners.size
    }
}
