/*
 * Defines the presenter for the rating screen, whose one extra call, openPlaystore, needs the host
 * Activity.
 */
package fenvolor.com.captionplus.ui.dialogs.rateapp

import android.app.Activity

import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object RateAppContract {

    interface View : BaseMvpView

    interface Presenter : BaseMvpPresenter<View>{
        fun openPlaystore(activity: Activity)
    }

}
