/*
 * Forwards a delete event to another DeleteCaptionCallback, passing this image-caption holder's
 * adapterPosition at call time instead of the pos it receives.
 */
package fenvolor.com.captionplus.ui.activity.caption

import fenvolor.com.captionplus.callbacks.DeleteCaptionCallback

class ImageCaptionDeleteCallback(private val callback :DeleteCaptionCallback, private val holder: CaptionsAdapter.ImageCaptionViewHolder): DeleteCaptionCallback{
    override fun onCaptionDeleted(pos: Int) {
        callback.onCaptionDeleted(holder.adapterPosition)
    }
}
