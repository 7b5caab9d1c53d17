/*
 * Finishes sharing an image caption row once its image has been saved. The first saved image is
 * shared, the row's normal controls are restored, and then the share is scored and a notification
 * tagged "openShared" is sent for the caption.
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

class ImageCaptionSaveImageCallback(private val activity: FragmentActivity, private val captionData: CaptionData, private val holder: PopularEntriesFragmentFollowAdapter.ImageCaptionViewHolder) : SaveImageCallback {
    override fun onImageSave(images: List<Uri>) {
        // Only the first Uri is used, so the list must hold at least one entry or indexing throws.
        Config.shareVia(activity, captionData.captionId, images[0], null)
        // These four lines undo the share layout: the name, tools and menu are shown again and the
        // sharable layout is set to GONE.
        holder.containerView.findViewById<AppCompatTextView>(R.id.img_contributorName)!!.visibility = View.VISIBLE
        holder.containerView.findViewById<LinearLayout>(R.id.img_captionTools)!!.visibility = View.VISIBLE
        holder.containerView.findViewById<RelativeLayout>(R.id.img_sharableLayout)!!.visibility = View.GONE
        holder.containerView.findViewById<AppCompatTextView>(R.id.img_menuOptions)!!.visibility = View.VISIBLE

        CaptionScoreHandler.updateSharedScore(captionData.captionId, activity, captionData.contributor, captionData.id)
        CaptionScoreHandler.sendNotificationToCaptionUser(activity, captionData.captionId, captionData.id, "openShared")
    }

    /**
     * A failed save does nothing, so the row keeps whatever views it was showing.
     */
    override fun onFailure() {
    }
}
