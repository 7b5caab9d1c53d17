/*
 * Runs once the caption images have been saved. It shares the first saved image under the caption
 * id and switches the row back from its shareable layout to its normal controls. It then records a
 * share score for the caption and sends the "openShared" notification to the caption's user. A
 * failed save does nothing.
 */
package fenvolor.com.captionplus.ui.activity.contestDetails.fragments.latestEntries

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

class ShareSaveImageCallback(private val activity: FragmentActivity, private val caption: CaptionData,
                             private val holder: LatestEntriesFragmentFollowAdapter.ViewHolder) :
        SaveImageCallback {
    override fun onImageSave(images: List<Uri>) {
        // Only images[0] is used, so an empty list throws here before any view is restored.
        Config.shareVia(activity, caption.captionId, images[0],
                null)
        // Showing the name, tools and menu while hiding the shareable layout returns the row to
        // its usual look.
        holder.containerView.findViewById<AppCompatTextView>(R.id.contributorName)
                .visibility = View.VISIBLE
        holder.containerView.findViewById<LinearLayout>(R.id.captionTools)
                .visibility = View.VISIBLE
        holder.containerView.findViewById<RelativeLayout>(R.id.sharableLayout)
                .visibility = View.GONE
        holder.containerView.findViewById<AppCompatTextView>(R.id.menuOptions)
                .visibility = View.VISIBLE
        // Scoring and notifying happen only after the share call returns, and only on this success
        // path.
        CaptionScoreHandler.updateSharedScore(caption.captionId, activity,
                caption.contributor, caption.id)
        CaptionScoreHandler.sendNotificationToCaptionUser(activity, caption.captionId,
                caption.id, "openShared")
    }

    override fun onFailure() {
    }
}
