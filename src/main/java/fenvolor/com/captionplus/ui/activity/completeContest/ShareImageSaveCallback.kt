/*
 * Handles a finished image save for one caption row. It shares the first saved image through
 * Config.shareVia and switches the row from its sharable layout back to its normal controls. It
 * then records a share score and sends an "openShared" notification for that caption.
 */
package fenvolor.com.captionplus.ui.activity.completeContest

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

class ShareImageSaveCallback(private val activity: FragmentActivity,private val captionData : CaptionData,private val holder: ContestCaptionsAdapter.ViewHolder) : SaveImageCallback {

    /**
     * Only the first URI is used, so the list must hold at least one entry or the indexing throws.
     */
    override fun onImageSave(images: List<Uri>) {
        //share the saved image.
        Config.shareVia(activity, captionData.captionId,images[0],null)
        holder.containerView.findViewById<AppCompatTextView>(R.id.contributorName).visibility = View.VISIBLE
        holder.containerView.findViewById<RelativeLayout>(R.id.captionTools).visibility = View.VISIBLE
        holder.containerView.findViewById<RelativeLayout>(R.id.sharableLayout).visibility = View.GONE
        holder.containerView.findViewById<AppCompatTextView>(R.id.menuOptions).visibility = View.VISIBLE
        // The score update and the notification both key on the caption's captionId plus its id,
        // and the score update also receives the contributor.
        CaptionScoreHandler.updateSharedScore(captionData.captionId,activity,
                captionData.contributor,captionData.id)
        //send `openShared` notification
    CaptionScoreHandler.sendNotificationToCaptionUser(activity,captionData.captionId,captionData.id, "openShared")

    }

    override fun onFailure() {

    }
}
