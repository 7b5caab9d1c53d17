/*
 * Defines the MVP pair for the follower list. The presenter loads with a Context, and the view
 * receives one of three results: a list, an empty result or a no-internet signal.
 */
package fenvolor.com.captionplus.ui.activity.followers.follower

import android.content.Context

import fenvolor.com.captionplus.model.ReadFollowers
import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object FollowerFragmentContract {
    interface Presenter : BaseMvpPresenter<View> {
        fun loadFollower(context: Context)
    }

    interface View : BaseMvpView {
        fun showFollowerList(details: List<ReadFollowers.Detail>)
        fun noItemFound()
        fun noInternet()
    }
}
