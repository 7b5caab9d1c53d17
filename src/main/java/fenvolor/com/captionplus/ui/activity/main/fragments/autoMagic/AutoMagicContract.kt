/*
 * Defines the two sides of the image suggestion screen: the view shows an image preview, the
 * upload state or a pager for a search term, and the presenter picks and labels images.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.autoMagic

import android.graphics.Bitmap
import android.net.Uri

import androidx.fragment.app.Fragment

import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object AutoMagicContract {

    interface View : BaseMvpView {
        fun showImagePreview(uri: Uri)
        fun showUploadPreview()
        fun showViewpager(searchTerm: String)
        fun highlightFeatures()
    }

    interface Presenter : BaseMvpPresenter<View> {
        fun chooseImageIntent(activity: Fragment)
        fun startImageLabelling(bitmap: Bitmap)
    }

}
