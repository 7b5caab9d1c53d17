/*
 * Declares the user info screen's contract: the presenter loads a rank by user id, and the view
 * shows either leaderboard or plain user details and then the rank.
 */
package fenvolor.com.captionplus.ui.activity.userInfo

import android.content.Context
import fenvolor.com.captionplus.model.UserModel
import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object UserInfoContract {
    interface Presenter : BaseMvpPresenter<View> {
        fun loadRank(context: Context, userId: String)
    }

    interface View: BaseMvpView {
        fun showUserLeaderBoardDetails(userModel: UserModel)
        fun showUserDetails(userModel: UserModel)
        fun showUserRank(rankNum: Long)
    }
}
