/*
 * Declares the MVP contract for the leaderboard. The presenter loads pages of users and the
 * current user's score and rank, and it reports back through the view's list, append, empty, score
 * and rank callbacks.
 */
package fenvolor.com.captionplus.ui.activity.leaderboard

import android.content.Context

import fenvolor.com.captionplus.model.UserLeaderBoardModel
import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object LeaderBoardContract {
    interface View : BaseMvpView {
        fun showUsers(users: List<UserLeaderBoardModel>)
        fun updateUserList(users: List<UserLeaderBoardModel>)
        fun noDataFound()
        fun showCurrentUserScore(user: UserLeaderBoardModel, rank: Long)
        fun showUserRank(rankNum: Long)
    }

    interface Presenter : BaseMvpPresenter<View> {
        fun loadAllUsers(context: Context, offset: Int, loadMore: Boolean)
        fun loadCurrentUserScore(context: Context)
        fun loadRank(context: Context)
    }
}
