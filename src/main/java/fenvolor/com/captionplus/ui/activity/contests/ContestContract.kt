/*
 * Declares the MVP contract for the contests screen: each of the presenter's three load calls
 * answers through the matching show method on View, and ContestActivity chains them in the order
 * running, past, captioners. The contest loads take a FragmentActivity, the captioner load a plain
 * Context.
 */
package fenvolor.com.captionplus.ui.activity.contests

import android.content.Context

import androidx.fragment.app.FragmentActivity

import fenvolor.com.captionplus.model.Contest
import fenvolor.com.captionplus.model.UserLeaderBoardModel
import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object ContestContract {
    interface Presenter : BaseMvpPresenter<View> {
        fun loadRunningContests(context: FragmentActivity)
        fun loadPastContests(context: FragmentActivity)
        fun loadCaptioners(context: Context)
    }

    interface View : BaseMvpView {
        fun showRunningContest(contests: MutableList<Contest>)
        fun showPastContests(contests: MutableList<Contest>)
        fun showCaptioners(captioners: List<UserLeaderBoardModel>)
    }
}
