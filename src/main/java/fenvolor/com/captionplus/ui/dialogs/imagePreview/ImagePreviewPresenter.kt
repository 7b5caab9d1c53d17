/*
 * Adds no behaviour beyond the base MVP presenter implementation.
 */
package fenvolor.com.captionplus.ui.dialogs.imagePreview

import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl

class ImagePreviewPresenter : BaseMvpPresenterImpl<ImagePreviewContract.View>(), ImagePreviewContract.Presenter
