/*
 * Pairs the edit-profile view, which can redraw the user's details, with a presenter that takes an
 * activity, the edited UserModel and a ButtonCallback to report completion.
 */
package fenvolor.com.captionplus.ui.dialogs.editProfile

import androidx.fragment.app.FragmentActivity

import fenvolor.com.captionplus.callbacks.ButtonCallback
import fenvolor.com.captionplus.model.UserModel
import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object EditProfileContract {

    interface View : BaseMvpView {
        fun showUserDetails()
    }

    interface Presenter : BaseMvpPresenter<View> {
        fun updateProfile(context: FragmentActivity, userPojo : UserModel,callback: ButtonCallback)
    }

}
