/*
 * Pairs a main-screen view, which is told of login state and when to show its default fragment,
 * with a presenter that handles anonymous registration, a rate-app check and banner loading.
 */
package fenvolor.com.captionplus.ui.activity.main

import android.app.Activity
import android.content.Context
import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object MainContract {

    interface View : BaseMvpView {
        fun onLoggedIn()

        fun onLoggedOut()

        fun showDefaultFragment()
    }

    /**
     * The presenter is typed to this contract's View, so it can only call back into views that
     * implement these callbacks.
     */
    interface Presenter : BaseMvpPresenter<View> {

        fun registerAnonymously(activity: Activity)

        fun checkForRateApp(): Boolean

        fun loadBannerData(context: Context)

    }

}
