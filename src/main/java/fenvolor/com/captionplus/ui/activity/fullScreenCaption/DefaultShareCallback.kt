/*
 * Shares the first saved image with no target app, then restores the caption screen by showing the
 * tools, author and menu and hiding the sharable layout. After that it raises the caption's shared
 * score and sends an "openShared" notification to the caption's user.
 */
package fenvolor.com.captionplus.ui.activity.fullScreenCaption

import android.net.Uri
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.callbacks.SaveImageCallback
import fenvolor.com.captionplus.helper.CaptionScoreHandler
import fenvolor.com.captionplus.utils.Config

internal class DefaultShareCallback(private val activity: FullScreenCaptionActivity) : SaveImageCallback {
    override fun onImageSave(images: List<Uri>) {
        // The list must not be empty because only images[0] is read; null goes where the
        // app-specific callbacks pass a package name.
        Config.shareVia(activity, activity.caption.captionId, images[0], null)
        activity.findViewById<RelativeLayout>(R.id.captionTools).visibility = View.VISIBLE
        activity.findViewById<RelativeLayout>(R.id.sharableLayout).visibility = View.GONE
        activity.findViewById<AppCompatTextView>(R.id.caption_author).visibility = View.VISIBLE
        activity.findViewById<AppCompatTextView>(R.id.menuOptions).visibility = View.VISIBLE
        CaptionScoreHandler.updateSharedScore(activity.caption.captionId, activity, activity.caption.contributor, activity.caption.id)
        CaptionScoreHandler.sendNotificationToCaptionUser(activity, activity.caption.captionId, activity.caption.id, "openShared")
    }

    override fun onFailure() {}
}
