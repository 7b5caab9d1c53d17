/*
 * Handles the result of saving a caption image for sharing from a follower caption row. On
 * success, it opens the share flow with the first saved URI and restores the row's normal widgets.
 * It then records a share in the caption's score and notifies the caption's user with the
 * openShared action. A failed save does nothing.
 */
package fenvolor.com.captionplus.ui.activity.followers.captionFollowers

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

class ShareSavedImageCallback(val activity: FragmentActivity, val data: CaptionData, val holder: FollowerCaptionActivityAdapter.ViewHolder) :
    SaveImageCallback {
    override fun onFailure() {}
    override fun onImageSave(images: List<Uri>) {
        // Only the first URI is shared, so at least one image is expected; an empty list throws
        // IndexOutOfBoundsException.
        Config.shareVia(activity, data.captionId, images[0], null)

        // These calls bring back the name, tools and menu and hide the sharable layout, returning
        // the row to its normal display.
        holder.containerView.findViewById<AppCompatTextView>(R.id.contributorName).visibility = View.VISIBLE
        holder.containerView.findViewById<LinearLayout>(R.id.captionTools).visibility = View.VISIBLE
        holder.containerView.findViewById<RelativeLayout>(R.id.sharableLayout).visibility = View.GONE
        holder.containerView.findViewById<AppCompatTextView>(R.id.menuOptions).visibility = View.VISIBLE

        CaptionScoreHandler.updateSharedScore(
            data.captionId,
            activity,
            data.contributor,
            data.id
        )
        CaptionScoreHandler.sendNotificationToCaptionUser(
            activity,
            data.captionId,
            data.id,
            "openShared"
        )
    }
}
