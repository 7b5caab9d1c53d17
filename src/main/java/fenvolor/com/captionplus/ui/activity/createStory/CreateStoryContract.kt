/*
 * Declares the story-creation MVP pair. The view renders one of sixteen story templates, each
 * taking a caption that may be null. The presenter offers the same image, round image, edit text,
 * permission and picker helpers as the post contract. It adds createView and createTextView for
 * plain boxes and fixed-size labels.
 */
package fenvolor.com.captionplus.ui.activity.createStory

import android.app.Activity
import android.content.Context
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object CreateStoryContract {

    interface View: BaseMvpView {
        fun showImageFullScreenTemplate(caption: String?)
        fun showOverlappedImageTemplate(caption: String?)
        fun showTwoImagePaperEffect(caption: String?)
        fun showLetterTemplate(caption: String?)
        fun showFullImageEmoji1(caption: String?)
        fun showFullImageEmoji2(caption: String?)
        fun fullImagePaperEffect(caption: String?)
        fun showFullImagePaperEffect2(caption: String?)
        fun showStepInstructionFrame(caption: String?)
        fun twoImageTemplate(caption: String?)
        fun showTextOnImage(caption: String?)
        fun showTwoParallelImagesTemplate(caption: String?)
        fun showImageOnTopTemplete(caption: String?)
        fun showImageInMidTemplete(caption: String?)
        fun showImageFullScreenWithBlurTemplate(caption: String?)
        fun showRoundImageIntroTemplate(caption: String?)
    }

    interface Presenter: BaseMvpPresenter<View> {
        fun createImageView(context: Context, width: Int, height: Int, id: Int, listener: android.view.View.OnClickListener): ImageView
        fun createRoundImageView(context: Context, id: Int, listener: android.view.View.OnClickListener): ImageView
        /**
         * Returns a bare bordered view of the given size, with no id and no click listener.
         */
        fun createView(context: Context, width: Int, height: Int): android.view.View
        fun createTextView(context: Context, width: Int, height: Int, text: String): TextView
        /**
         * minWidth is only a lower bound, since the field still wraps its content; hint shows
         * until text is entered.
         */
        fun createEditText(context: Context, minWidth: Int, hint: String, id: Int, listener: android.view.View.OnClickListener): EditText

        fun checkForReadPermission(activity: Activity): Boolean
        fun chooseImageIntent(activity: Activity, reqCode: Int)
    }
}
