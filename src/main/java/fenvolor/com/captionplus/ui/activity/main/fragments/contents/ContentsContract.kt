/*
 * MVP contract for the contents screen: a view that can show its pager, and a presenter that adds
 * nothing.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.contents

import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object ContentsContract {

    interface View : BaseMvpView {
        fun showViewPager()
    }

    interface Presenter : BaseMvpPresenter<View>
}
