/*
 * Handles the result of saving a caption's shareable image. It shares the first saved image, then
 * puts the item back in its normal state: the name, tools and menu are shown and the sharable
 * layout is hidden. Next it updates the caption's shared score and notifies the caption's user. A
 * failure does nothing, so the item keeps whatever visibility it had.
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

class PopularEntriesImageSaveCallback(private val activity: FragmentActivity, private val caption: CaptionData, private val holder: PopularEntriesFragmentFollowAdapter.ViewHolder): SaveImageCallback{

    override fun onImageSave(images: List<Uri>) {
        // Expects at least one saved image, and only the first one is shared.
        Config.shareVia(activity, caption.captionId, images[0], null)
        holder.containerView.findViewById<AppCompatTextView>(R.id.contributorName).visibility = View.VISIBLE
        holder.containerView.findViewById<LinearLayout>(R.id.captionTools).visibility = View.VISIBLE
        holder.containerView.findViewById<RelativeLayout>(R.id.sharableLayout).visibility = View.GONE
        holder.containerView.findViewById<AppCompatTextView>(R.id.menuOptions).visibility = View.VISIBLE
        CaptionScoreHandler.updateSharedScore(caption.captionId, activity, caption.contributor, caption.id)
        // The notification carries the "openShared" tag, along with the same captionId and id used
        // for the score update.
        CaptionScoreHandler.sendNotificationToCaptionUser(
            activity,
            caption.captionId,
            caption.id,
            "openShared"
        )
    }

    override fun onFailure() {

    }

}
