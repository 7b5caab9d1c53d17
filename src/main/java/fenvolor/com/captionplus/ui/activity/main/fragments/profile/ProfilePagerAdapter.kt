package fenvolor.com.captionplus.ui.activity.main.fragments.profile

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import fenvolor.com.captionplus.ui.activity.main.fragments.profile.fragments.favourite.FavouriteFragment
import fenvolor.com.captionplus.ui.activity.main.fragments.profile.fragments.submissions.SubmissionFragment

/**
 * Supplies the profile pager's two pages: Submissions at position 0 and Favourites after it. With
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed.
 */
class ProfilePagerAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getItem(position: Int): Fragment
    {
        // A fresh fragment is created per call, and every position other than 0 yields
        // FavouriteFragment.
        when(position){
            0-> return SubmissionFragment()
            else ->  return FavouriteFragment()
        }
    }

    override fun getPageTitle(position: Int): CharSequence?
    {

        // Titles exist only for positions 0 and 1; any other position gets null.
        when(position){
            0-> return "Submissions"
            1-> return "Favourites"
        }

        return null
    }

    override fun getCount(): Int {

        return 2
    }
}
