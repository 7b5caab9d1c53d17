/*
 * Follows the same flow as for image captions, but for image-with-text rows and their txt_img_
 * view ids. It shares the first saved image, shows the contributor name, tools and menu, and hides
 * the sharable layout. It then updates the shared score and sends the "openShared" notification.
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
import fenvolor.com.captionplus.ui.activity.contestDetails.fragments.latestEntries.LatestEntriesFragmentFollowAdapter.ImageTextCaptionViewHolder
import fenvolor.com.captionplus.utils.Config

class ImageTextCaptionSaveCallback(private val activity: FragmentActivity,
                                   private val data: CaptionData,
                                   private val holder: ImageTextCaptionViewHolder) : SaveImageCallback {
    /**
     * Nothing happens on failure, and the row's views are left as they are.
     */
    override fun onFailure() {
    }

    override fun onImageSave(images: List<Uri>) {
        // images[0] needs at least one Uri, so an empty list throws before the views change.
        Config.shareVia(activity, data.captionId, images[0], null)
        holder.containerView.findViewById<AppCompatTextView>(R.id.txt_img_contributorName).visibility =
            View.VISIBLE
        holder.containerView.findViewById<LinearLayout>(R.id.txt_img_captionTools).visibility =
            View.VISIBLE
        holder.containerView.findViewById<RelativeLayout>(R.id.txt_img_sharableLayout).visibility =
            View.GONE
        holder.containerView.findViewById<AppCompatTextView>(R.id.txt_img_menuOptions).visibility =
            View.VISIBLE
        // The score update and the notification both run after the views are switched back, and
        // both are keyed by captionId and id.
        CaptionScoreHandler.updateSharedScore(data.captionId, activity,
            data.contributor, data.id)
        CaptionScoreHandler.sendNotificationToCaptionUser(activity, data.captionId, data.id,
            "openShared")
    }
}
