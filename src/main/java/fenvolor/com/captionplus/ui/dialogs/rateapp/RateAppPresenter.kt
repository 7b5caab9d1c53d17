package fenvolor.com.captionplus.ui.dialogs.rateapp

import android.app.Activity

import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl
import fenvolor.com.captionplus.utils.Config

class RateAppPresenter : BaseMvpPresenterImpl<RateAppContract.View>(), RateAppContract.Presenter {

    /**
     * Opens the app's store page, the same page as the drawer's rate item.
     */
    override fun openPlaystore(activity: Activity) {
        Config.openPlaystore(activity)
    }
}
