/*
 * Declares the game screen's view and presenter types, adding no members to the MVP base
 * interfaces.
 */
package fenvolor.com.captionplus.ui.activity.game

import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object GameContract {
    interface View : BaseMvpView

    interface Presenter : BaseMvpPresenter<View>
}
