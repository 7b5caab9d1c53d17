/*
 * Declares the view and presenter roles for the space adder screen, adding nothing beyond the base
 * MVP types.
 */
package fenvolor.com.captionplus.ui.activity.spaceAdder

import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object SpaceAdderContract {
    interface View : BaseMvpView {

    }

    interface Presenter : BaseMvpPresenter<View> {

    }

}
