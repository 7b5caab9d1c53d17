/*
 * After the edited image is saved, shares it, raises the caption's shared score and notifies the
 * caption's owner, in that order.
 */
package fenvolor.com.captionplus.ui.activity.captionEditor

import android.net.Uri
import fenvolor.com.captionplus.callbacks.SaveImageCallback
import fenvolor.com.captionplus.helper.CaptionScoreHandler
import fenvolor.com.captionplus.utils.Config

class CaptionEditorShareCallback(private val activity: CaptionEditorActivity) : SaveImageCallback {
    override fun onImageSave(images: List<Uri>) {
        // Only the first saved URI is shared; captionId must be non-null here, and caption_oId for
        // the notification, or the !! throws.
        Config.shareVia(activity,  activity.captionId!!, images[0], null)
        CaptionScoreHandler.updateSharedScore(activity.captionId!!, activity, activity.contributor, activity.caption_oId)
        CaptionScoreHandler.sendNotificationToCaptionUser(activity, activity.captionId!!, activity.caption_oId!!, "openShared")
    }

    override fun onFailure() { }
}
