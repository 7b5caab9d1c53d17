package fenvolor.com.captionplus.ui.activity.caption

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

class ImageCaptionSaveCallback(
    private val activity: FragmentActivity,
    private val data: CaptionData,
    private val holder: CaptionsFeedFollowAdapter.ImageCaptionViewHolder
) : SaveImageCallback {
    /**
     * Only the first saved image is shared. An empty list throws here.
     */
    override fun onImageSave(images: List<Uri>) {
        // Share after saving in the gallery.
        Config.shareVia(activity, data.captionId, images[0], null)
        // Puts the row back in its normal state: contributor name, tools and menu are shown, and
        // the sharable layout is hidden.
        holder.containerView.findViewById<AppCompatTextView>(R.id.img_contributorName).visibility =
            View.VISIBLE
        holder.containerView.findViewById<LinearLayout>(R.id.img_captionTools).visibility =
            View.VISIBLE
        holder.containerView.findViewById<RelativeLayout>(R.id.img_sharableLayout).visibility =
            View.GONE
        holder.containerView.findViewById<AppCompatTextView>(R.id.img_menuOptions).visibility =
            View.VISIBLE
        // The share is credited to the contributor, and the caption's owner is notified with
        // "openShared".
        CaptionScoreHandler.updateSharedScore(
            data.captionId,
            activity,
            data.contributor,
            data.id
        )
        CaptionScoreHandler.sendNotificationToCaptionUser(
            activity, data.captionId, data.id, "openShared"
        )
    }

    override fun onFailure() {

    }
}
