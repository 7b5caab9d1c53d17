/*
 * Declares the empty view and presenter contracts linking the feed fragment and its presenter.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.feed

import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object FeedContract {
    interface View : BaseMvpView {

    }

    interface Presenter : BaseMvpPresenter<View> {

    }

}
