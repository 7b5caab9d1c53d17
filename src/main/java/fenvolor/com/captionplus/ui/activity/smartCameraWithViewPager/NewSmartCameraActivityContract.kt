/*
 * Pairs a presenter interface with a view interface for one activity. The presenter handles
 * permission checks, image choosing, image labelling, caption loading, and building image and
 * edit-text views. The view receives caption lists, image previews, feature highlighting and an
 * upload preview.
 */
package fenvolor.com.captionplus.ui.activity.smartCameraWithViewPager

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.widget.EditText
import android.widget.ImageView

import androidx.fragment.app.Fragment

import fenvolor.com.captionplus.model.CaptionData
import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object NewSmartCameraActivityContract {
    interface Presenter : BaseMvpPresenter<View>{
        fun checkForReadPermission(activity : Activity):Boolean
        fun chooseImageIntent(activity: Fragment)

        fun loadCaptions(context : NewSmartCameraActivity, searchTerm: String, offset: Int, loadMore: Boolean, mFileBitmap: Bitmap, mResultUrl1: Uri)
        /**
         * Overload of chooseImageIntent that takes the activity and a request code type instead of
         * a Fragment.
         */
        fun chooseImageIntent(activity: NewSmartCameraActivity, requestCodeType: Int)
        fun startImageLabelling(mFileBitmap: Bitmap, context : NewSmartCameraActivity, mResultUrl1: Uri)
        fun createImageView(frame: Context, width: Int, height: Int, tag: Int, clickListener: android.view.View.OnClickListener, bitmap: Bitmap): ImageView
        fun createEditText(frame: Context, width: Int, hint: String, tag: Int, clickListener: android.view.View.OnClickListener): EditText
    }

    interface View : BaseMvpView{
        /**
         * Takes the same kind of bitmap and Uri that loadCaptions and startImageLabelling receive,
         * together with the caption list.
         */
        fun showRecycler(captionList:List<CaptionData>, mFileBitmap : Bitmap, mResultUrl1 : Uri)
        fun showImagePreview(resultUri : Uri)
        fun highlightFeatures()
        fun showUploadPreview()
    }
}
