/*
 * Empty MVP contract pairing the image preview view with its presenter.
 */
package fenvolor.com.captionplus.ui.dialogs.imagePreview

import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object ImagePreviewContract {
    interface View : BaseMvpView
    interface Presenter : BaseMvpPresenter<View>
}
