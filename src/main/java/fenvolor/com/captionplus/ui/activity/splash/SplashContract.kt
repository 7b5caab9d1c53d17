/*
 * Defines the splash screen's two navigation targets and the presenter calls for auth, plan checks
 * and plans, passing a Context wherever storage or network is used.
 */
package fenvolor.com.captionplus.ui.activity.splash

import android.content.Context
import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object SplashContract {
    interface View : BaseMvpView {
        fun startParentActivty()
        fun showOnBoardingScreen()
    }

    interface Presenter : BaseMvpPresenter<View> {
        fun checkAuthState(context: Context)
        fun makeAnonymousLogin()
        fun getReportsFromServer()
        /**
         * The splash screen calls this before navigating to the main screen.
         */
        fun checkPlanExpiry(context: Context)
        fun readPlans(context: Context)
    }


}
