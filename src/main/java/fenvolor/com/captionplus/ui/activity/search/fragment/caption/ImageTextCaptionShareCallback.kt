/*
 * Once the image-text caption row's picture is saved, it shares the first image and switches the
 * row's txt_img views from the shareable layout back to its normal view. It then updates the
 * caption's shared score and notifies the caption's user.
 */
package fenvolor.com.captionplus.ui.activity.search.fragment.caption

import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.callbacks.SaveImageCallback
import fenvolor.com.captionplus.helper.CaptionScoreHandler
import fenvolor.com.captionplus.model.CaptionData
import fenvolor.com.captionplus.utils.Config

class ImageTextCaptionShareCallback(
        private val activity: FragmentActivity,
        private  val data: CaptionData,
        private val holder: CaptionFragmentSearchFollowAdapter.ImageTextCaptionViewHolder
) : SaveImageCallback {
    override fun onImageSave(images: List<Uri>) {
        // Only the first URI is used; an empty list would throw here before any view or score
        // change.
        Config.shareVia(activity, data.captionId, images[0], null)
        holder.containerView.findViewById<AppCompatTextView>(R.id.txt_img_contributorName).visibility = View.VISIBLE
        holder.containerView.findViewById<LinearLayout>(R.id.txt_img_captionTools).visibility = View.VISIBLE
        holder.containerView.findViewById<RelativeLayout>(R.id.txt_img_sharableLayout).visibility = View.GONE
        holder.containerView.findViewById<AppCompatTextView>(R.id.txt_img_menuOptions).visibility = View.VISIBLE
        // The score update and the notification run after the share call, once per successful
        // save.
        CaptionScoreHandler.updateSharedScore(data.captionId, activity, data.contributor, data.id)
        CaptionScoreHandler.sendNotificationToCaptionUser(activity, data.captionId, data.id, "openShared")
    }

    /**
     * On failure nothing is shared, scored or restored, and the row keeps its current visibility.
     */
    override fun onFailure() {
        //do nothing
    }
}
