/*
 * Handles a saved caption image by sharing it, resetting the row's controls and recording the
 * share. Each instance is bound to one activity, one caption and one list row, so it serves a
 * single share action.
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

class CaptionShareImageCallback(
    private val activity: FragmentActivity,
    private val captionData: CaptionData,
    private val holder: CaptionFragmentSearchFollowAdapter.ViewHolder
) : SaveImageCallback {
    /**
     * Only the first Uri is passed to shareVia, so the list needs at least one element, and any
     * further images are ignored.
     */
    override fun onImageSave(images: List<Uri>) {
        Config.shareVia(
            activity,
            captionData.captionId,
            images[0],
            null
        )
        // These four visibility changes act on the row the holder points at when the save
        // completes. They show the name, tools and menu and hide the sharable layout.
        holder.containerView.findViewById<AppCompatTextView>(R.id.contributorName).visibility =
            View.VISIBLE
        holder.containerView.findViewById<LinearLayout>(R.id.captionTools).visibility =
            View.VISIBLE
        holder.containerView.findViewById<RelativeLayout>(R.id.sharableLayout).visibility =
            View.GONE
        holder.containerView.findViewById<AppCompatTextView>(R.id.menuOptions).visibility =
            View.VISIBLE
        // The score update and the notification both use captionId and the record id, and the
        // notification also gets the literal "openShared".
        CaptionScoreHandler.updateSharedScore(
            captionData.captionId,
            activity,
            captionData.contributor, captionData.id
        )
        CaptionScoreHandler.sendNotificationToCaptionUser(
            activity,
            captionData.captionId,
            captionData.id,
            "openShared"
        )
    }

    override fun onFailure() {

    }
}
