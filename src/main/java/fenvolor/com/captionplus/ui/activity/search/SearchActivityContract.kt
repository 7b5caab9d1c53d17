/*
 * Declares what the search screen can be asked to do and ties a presenter type to that view
 * through the base MVP interfaces.
 */
package fenvolor.com.captionplus.ui.activity.search

import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object SearchActivityContract {

    interface View : BaseMvpView {
        fun showViewPager(searchWord: String)
        fun showSearchHistory()
        fun hideSearchHistory()
    }

    interface Presenter : BaseMvpPresenter<View>
}
