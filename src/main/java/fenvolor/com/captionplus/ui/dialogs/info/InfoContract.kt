/*
 * Empty MVP contract pairing the info dialog view with its presenter.
 */
package fenvolor.com.captionplus.ui.dialogs.info

import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object InfoContract {
    interface View : BaseMvpView
    interface Presenter : BaseMvpPresenter<View>
}
