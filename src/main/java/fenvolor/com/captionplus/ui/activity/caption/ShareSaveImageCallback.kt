/*
 * Handles a successfully saved caption image by sharing the first saved image and putting the feed
 * row back into its normal state. It then records a share score for the caption and sends a
 * notification tagged "openShared" to the caption's user. A failed save leaves the row unchanged.
 */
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

class ShareSaveImageCallback(private val context: FragmentActivity, private val captionData: CaptionData, private val holder: CaptionsFeedFollowAdapter.ViewHolder) : SaveImageCallback {

    override fun onImageSave(images: List<Uri>) {
        // Only the first image is shared, so the list must hold at least one entry; an empty list
        // throws IndexOutOfBoundsException here.
        Config.shareVia(context, captionData.captionId, images[0], null)
        // These four lines show the contributor name, tools and menu again and hide sharableLayout
        // on the same holder that started the save.
        holder.containerView.findViewById<AppCompatTextView>(R.id.contributorName).visibility = View.VISIBLE
        holder.containerView.findViewById<LinearLayout>(R.id.captionTools).visibility = View.VISIBLE
        holder.containerView.findViewById<RelativeLayout>(R.id.sharableLayout).visibility = View.GONE
        holder.containerView.findViewById<AppCompatTextView>(R.id.menuOptions).visibility = View.VISIBLE
        CaptionScoreHandler.updateSharedScore(captionData.captionId, context, captionData.contributor, captionData.id)
        CaptionScoreHandler.sendNotificationToCaptionUser(context, captionData.captionId, captionData.id, "openShared")
    }

    /**
     * Intentionally empty: on failure nothing is shared, scored or reset.
     */
    override fun onFailure() {

    }

}
