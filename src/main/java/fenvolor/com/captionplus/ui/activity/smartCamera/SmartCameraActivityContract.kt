/*
 * Declares the MVP contract for the smart camera screen. View lists the callbacks the presenter
 * uses to update the activity, and Presenter lists the operations the activity invokes.
 * startImageLabelling and loadCaptions take SmartCameraActivity itself as their context.
 */
package fenvolor.com.captionplus.ui.activity.smartCamera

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

object SmartCameraActivityContract {
    interface View : BaseMvpView {
        /**
         * The captured bitmap travels with the captions, and the activity passes both to the story
         * design adapter.
         */
        fun showRecycler(captionList: List<CaptionData>, bitmap: Bitmap)
        fun showImagePreview(uri: Uri)
        fun highlightFeatures()
        fun showUploadPreview()
    }

    interface Presenter : BaseMvpPresenter<View> {
        /**
         * The two overloads start image choosing from a Fragment, or from an Activity with a
         * caller-chosen request code.
         */
        fun chooseImageIntent(activity: Fragment)
        fun chooseImageIntent(activity: Activity, reqCode: Int)

        fun loadCaptions(context:SmartCameraActivity,searchTerm:String,offset:Int,loadMore:Boolean,bitmap: Bitmap)
        fun startImageLabelling(bitmap: Bitmap,context: SmartCameraActivity)
        fun createEditText(context:Context,minWidth:Int,hint:String,id:Int,listener:android.view.View.OnClickListener): EditText
        fun createImageView(context:Context,width:Int,height:Int,id:Int,listener:android.view.View.OnClickListener,photo:Bitmap): ImageView
    }
}
