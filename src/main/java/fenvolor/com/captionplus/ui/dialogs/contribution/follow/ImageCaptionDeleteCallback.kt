/*
 * Forwards a caption deletion to the wrapped DeleteCaptionCallback, ignoring the incoming pos and
 * passing the holder's current adapterPosition instead.
 */
package fenvolor.com.captionplus.ui.dialogs.contribution.follow

import fenvolor.com.captionplus.callbacks.DeleteCaptionCallback

class ImageCaptionDeleteCallback(
    private val captionCallback: DeleteCaptionCallback,
    private val holder: CaptionsToFollowAdapter.ImageCaptionViewHolder
) :
    DeleteCaptionCallback {
    override fun onCaptionDeleted(pos: Int) {
        captionCallback.onCaptionDeleted(holder.adapterPosition)
    }
}
