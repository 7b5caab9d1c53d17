/*
 * Declares the view calls that fill the design-template sheet with story or post designs. The
 * presenter adds nothing beyond its base type.
 */
package fenvolor.com.captionplus.ui.dialogs.designTemplates

import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView
import fenvolor.com.captionplus.ui.activity.smartCameraWithViewPager.CardItem

object DesignTemplatesContract {
    interface View : BaseMvpView {
        /**
         * The card item defaults to null, so callers may leave it out.
         */
        fun showStoryDesigns(caption: String?, cardItem: CardItem? = null)
        fun showPostDesigns(caption: String?)
    }

    interface Presenter : BaseMvpPresenter<View> {

    }
}
