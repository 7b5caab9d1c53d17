/*
 * Wraps a delete callback for an image-and-text caption row and reports the holder's live adapter
 * position in place of the pos argument.
 */
package fenvolor.com.captionplus.ui.activity.contestDetails.fragments.popularEntries

import fenvolor.com.captionplus.callbacks.DeleteCaptionCallback

class ImageTextCaptionDeleteCallback(private val captionCallback: DeleteCaptionCallback, private val holder: PopularEntriesFragmentFollowAdapter.ImageTextCaptionViewHolder) : DeleteCaptionCallback {
    override fun onCaptionDeleted(pos: Int) {
        captionCallback.onCaptionDeleted(holder.adapterPosition)
    }

}
