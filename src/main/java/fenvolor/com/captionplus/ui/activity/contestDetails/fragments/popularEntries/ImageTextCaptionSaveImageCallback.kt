/*
 * Completes sharing for an image-and-text caption row after its image is saved. The first image is
 * shared, the txt_img_ controls return to their normal state, and the share is credited to the
 * contributor while a notification tagged "openShared" is sent.
 */
package fenvolor.com.captionplus.ui.activity.contestDetails.fragments.popularEntries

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

class ImageTextCaptionSaveImageCallback(private val activity: FragmentActivity, private val captionData: CaptionData, private val holder: PopularEntriesFragmentFollowAdapter.ImageTextCaptionViewHolder) : SaveImageCallback {
    override fun onImageSave(images: List<Uri>) {
        // This reads images[0] with no check, so an empty list throws before any view or score is
        // updated.
        Config.shareVia(activity, captionData.captionId, images[0], null)
        holder.containerView.findViewById<AppCompatTextView>(R.id.txt_img_contributorName)!!.visibility = View.VISIBLE
        holder.containerView.findViewById<LinearLayout>(R.id.txt_img_captionTools)!!.visibility = View.VISIBLE
        // The sharable layout is set to GONE while the name, tools and menu become visible again.
        holder.containerView.findViewById<RelativeLayout>(R.id.txt_img_sharableLayout)!!.visibility = View.GONE
        holder.containerView.findViewById<AppCompatTextView>(R.id.txt_img_menuOptions)!!.visibility = View.VISIBLE
        CaptionScoreHandler.updateSharedScore(captionData.captionId, activity, captionData.contributor, captionData.id)
        CaptionScoreHandler.sendNotificationToCaptionUser(activity, captionData.captionId, captionData.id, "openShared")

    }

    /**
     * Save failures are ignored, so the views stay in whatever state the share flow left them.
     */
    override fun onFailure() {

    }
}
