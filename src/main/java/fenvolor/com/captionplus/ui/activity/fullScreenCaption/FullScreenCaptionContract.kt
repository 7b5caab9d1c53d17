/*
 * Defines the MVP pair for the full-screen caption screen. The presenter loads a caption by id or
 * a user's data for a FragmentActivity. The view shows the caption or a list of users, and each
 * side takes the same nullable action string.
 */
package fenvolor.com.captionplus.ui.activity.fullScreenCaption

import androidx.fragment.app.FragmentActivity

import fenvolor.com.captionplus.model.CaptionData
import fenvolor.com.captionplus.model.UserModel
import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object FullScreenCaptionContract {
    interface View : BaseMvpView {
        fun showCaption(captions: CaptionData)
        fun showCaptionLikedByUser(userDetails: List<UserModel>, action: String?)

    }

    interface Presenter : BaseMvpPresenter<View> {
        fun loadCaptionById(fragmentActivity: FragmentActivity, captionId: String)
        fun loadUserData(fragmentActivity: FragmentActivity, userId: String, action: String?)
    }
}
