/*
 * Declares the view operations the square-post screen exposes for switching background effects,
 * plus an empty presenter contract bound to that view.
 */
package fenvolor.com.captionplus.ui.activity.squarePost

import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object SquarePostContract {
    interface View : BaseMvpView{
        fun showColorRecyclerView()

        fun hideColorOptions()

        fun showBlurEffect()

        fun hideBlurEffect()

        fun showLetterboxEffect()
    }

    interface Presenter : BaseMvpPresenter<View>{

    }
}
