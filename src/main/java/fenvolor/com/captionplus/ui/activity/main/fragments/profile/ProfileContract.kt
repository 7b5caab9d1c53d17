/*
 * Defines the MVP contract for the profile screen: the presenter loads captions, favourites and
 * follow counts, and the view switches between a login screen and user details and receives
 * follower and following counts with a success flag.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.profile

import android.content.Context

import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object ProfileContract {

    interface View : BaseMvpView {
        fun showLoginScreen()
        fun showUserDetails()
        fun showViewPager()
        fun showFollowers(size: Int, success: Boolean)
        fun showFollowing(size: Int, success: Boolean)
    }

    interface Presenter : BaseMvpPresenter<View> {
        fun loadMyCaptions()
        fun loadFavourites()
        fun loadFollowing(context: Context)
        fun loadFollower(context: Context)
    }
}
