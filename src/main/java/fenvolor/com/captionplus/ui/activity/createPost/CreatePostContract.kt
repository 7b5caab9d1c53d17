/*
 * Declares the post-creation MVP pair. The view renders one of eight post templates, each given a
 * caption that may be null. The presenter builds tappable placeholder widgets and handles the read
 * permission and image picking.
 */
package fenvolor.com.captionplus.ui.activity.createPost

import android.app.Activity
import android.content.Context
import android.widget.EditText
import android.widget.ImageView

import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object CreatePostContract {

    interface View: BaseMvpView {
        fun foodPostTemplate1(caption: String?)
        fun showTwoImageWithLabelTemplate(caption: String?)
        fun showFullImageWithBoundary(caption: String?)
        fun showFullImageIntroTemplate(caption: String?)
        fun showHalfImageShopTemplate(caption: String?)
        fun showWinnerShoutoutTemplate(caption: String?)
        fun showFourImageCollectionTemplate(caption: String?)
        fun showPhotographyFrame1(caption: String?)
    }

    /**
     * A false result from checkForReadPermission means a permission request is pending, so
     * chooseImageIntent belongs after a true result or a granted callback.
     */
    interface Presenter: BaseMvpPresenter<View> {
        fun createImageView(context: Context, width: Int, height: Int, id: Int, listener: android.view.View.OnClickListener): ImageView
        fun createRoundImageView(context: Context, id: Int, listener: android.view.View.OnClickListener): ImageView
        fun createEditText(context: Context, width: Int, text: String, id: Int, listener: android.view.View.OnClickListener): EditText

        fun checkForReadPermission(activity: Activity): Boolean
        fun chooseImageIntent(activity: Activity, reqCode: Int)
    }
}
