/*
 * Declares the MVP contract for the login dialog: an empty view interface and a presenter for
 * newsletter subscription and plan-expiry checks.
 */
package fenvolor.com.captionplus.ui.dialogs.login

import android.content.Context

import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object LoginContract {
    interface View : BaseMvpView {
    }

    interface Presenter : BaseMvpPresenter<View> {
        fun subscribeNewsLetter(context: Context, email: String, name: String)
        fun checkPlanExpiry(context: Context)
    }
}
