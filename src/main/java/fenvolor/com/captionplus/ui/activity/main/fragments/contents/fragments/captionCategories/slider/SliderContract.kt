/*
 * Declares the slider's MVP pair: a view that can display one Banner, and a base presenter typed
 * to that view.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.contents.fragments.captionCategories.slider

import fenvolor.com.captionplus.model.Banner
import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object SliderContract {

    interface View : BaseMvpView {
        fun showBanner(banner: Banner)
    }

    interface Presenter : BaseMvpPresenter<View>
}
