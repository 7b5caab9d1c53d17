/*
 * Handles a saved image for an image-caption row. It shares the first saved image, shows the row's
 * contributor name, tools and menu again, and hides its sharable layout. It then updates the
 * caption's shared score and sends an "openShared" notification to the caption's user. Views are
 * looked up by their img_ ids on every call, so the holder must be bound to the image-caption
 * layout.
 */
package fenvolor.com.captionplus.ui.activity.caption

import android.net.Uri
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.callbacks.SaveImageCallback
import fenvolor.com.captionplus.helper.CaptionScoreHandler
import fenvolor.com.captionplus.model.CaptionData
import fenvolor.com.captionplus.utils.Config

class ImageCaptionSaveCallback(private val context: FragmentActivity, private val captionData: CaptionData, private val holder: CaptionsAdapter.ImageCaptionViewHolder): SaveImageCallback{
    override fun onImageSave(images: List<Uri>) {
        // Only images[0] is shared; an empty list throws IndexOutOfBoundsException before any view
        // changes.
        Config.shareVia(context, captionData.captionId, images[0], null)
        holder.containerView.findViewById<AppCompatTextView>(R.id.img_contributorName).visibility = View.VISIBLE
        holder.containerView.findViewById<RelativeLayout>(R.id.img_captionTools).visibility = View.VISIBLE
        holder.containerView.findViewById<RelativeLayout>(R.id.img_sharableLayout).visibility = View.GONE
        holder.containerView.findViewById<AppCompatTextView>(R.id.img_menuOptions).visibility = View.VISIBLE
        CaptionScoreHandler.updateSharedScore(captionData.captionId, context, captionData.contributor, captionData.id)
        CaptionScoreHandler.sendNotificationToCaptionUser(context, captionData.captionId, captionData.id, "openShared")
    }
    override fun onFailure() {}
}
