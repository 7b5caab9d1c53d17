/*
 * Shows a "Caption deleted" toast once a caption is deleted and ignores the position it is given.
 */
package fenvolor.com.captionplus.ui.activity.fullScreenCaption

import fenvolor.com.captionplus.callbacks.DeleteCaptionCallback

internal class DeleteToastCallback(private val activity: FullScreenCaptionActivity) : DeleteCaptionCallback {
    override fun onCaptionDeleted(pos: Int) {
        activity.showToast("Caption deleted")
    }
}
