/*
 * Defines the view and presenter interfaces for this screen. The view adds only setRecyclerView.
 */
package fenvolor.com.captionplus.ui.activity.creativeFonts

import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object CreativeFontsContract {
    interface View : BaseMvpView {
        fun setRecyclerView()
    }

    interface Presenter : BaseMvpPresenter<View>
}
