package fenvolor.com.captionplus.ui.dialogs.logout

import android.app.Activity

import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object LogoutContract {

    interface View : BaseMvpView {

        /**
         * Called only after the anonymous account has been saved locally.
         */
        fun onRegisterSuccess()

        /**
         * Called on the main thread when the new anonymous account could not be registered.
         */
        fun onRegisterFailed(message: String)
    }

    interface Presenter : BaseMvpPresenter<View> {

        fun registerAnonymously(activity: Activity)
    }
}
