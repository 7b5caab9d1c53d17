/*
 * Reacts to the outcome of saving an image for a plain caption row. When saving works it shares
 * the first URI, shows the contributor name, tools and menu again, hides the sharable layout, then
 * updates the caption's shared score and notifies the caption's user. When saving fails it resets
 * those views and does nothing else.
 */
package fenvolor.com.captionplus.ui.dialogs.contribution.follow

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

class ViewHolderSaveCallback(
    private val context: FragmentActivity,
    private val data: CaptionData,
    private val holder: CaptionsToFollowAdapter.ViewHolder
) :
    SaveImageCallback {
    /**
     * The view reset matches the success path, but no share, score or notification follows.
     */
    override fun onFailure() {
        holder.containerView.findViewById<AppCompatTextView>(R.id.contributorName).visibility =
            View.VISIBLE
        holder.containerView.findViewById<LinearLayout>(R.id.captionTools).visibility =
            View.VISIBLE
        holder.containerView.findViewById<RelativeLayout>(R.id.sharableLayout).visibility =
            View.GONE
        holder.containerView.findViewById<AppCompatTextView>(R.id.menuOptions).visibility =
            View.VISIBLE
    }

    override fun onImageSave(images: List<Uri>) {
        // images[0] means the list must not be empty; an empty list throws here, before the row is
        // reset.
        Config.shareVia(context, data.captionId, images[0], null)

        holder.containerView.findViewById<AppCompatTextView>(R.id.contributorName).visibility =
            View.VISIBLE
        holder.containerView.findViewById<LinearLayout>(R.id.captionTools).visibility =
            View.VISIBLE


        holder.containerView.findViewById<RelativeLayout>(R.id.sharableLayout).visibility =
            View.GONE

        holder.containerView.findViewById<AppCompatTextView>(R.id.menuOptions).visibility =
            View.VISIBLE

        // Score and notification follow the share and the view reset, and use captionId,
        // contributor and id from the same CaptionData.
        CaptionScoreHandler.updateSharedScore(data.captionId, context, data.contributor, data.id)

        CaptionScoreHandler.sendNotificationToCaptionUser(
            context,
            data.captionId,
            data.id,
            "openShared"
        )
    }

}
