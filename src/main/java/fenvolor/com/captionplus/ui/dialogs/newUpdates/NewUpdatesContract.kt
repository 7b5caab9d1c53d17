/*
 * Declares the MVP view and presenter types for the updates sheet, adding no methods of their own.
 */
package fenvolor.com.captionplus.ui.dialogs.newUpdates

import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object NewUpdatesContract {

    interface View : BaseMvpView
    interface Presenter : BaseMvpPresenter<View>

}
