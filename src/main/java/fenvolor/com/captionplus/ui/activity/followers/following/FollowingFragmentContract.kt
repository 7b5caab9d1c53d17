/*
 * Defines the calls between the following-list screen and its presenter. The presenter takes a
 * context to load data and reports exactly one of three outcomes back.
 */
package fenvolor.com.captionplus.ui.activity.followers.following

import android.content.Context
import fenvolor.com.captionplus.model.ReadFollowers
import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object FollowingFragmentContract {
    interface View : BaseMvpView {
        fun showFollowingList(details: List<ReadFollowers.Detail>)
        fun noItemFound()
        fun noInternet()
    }

    interface Presenter : BaseMvpPresenter<FollowingFragmentContract.View> {
        fun loadFollowing(context: Context)

    }
}
