/*
 * Wraps a delete callback for an image caption row and forwards the deletion with the holder's
 * current adapter position instead of the pos it is given.
 */
package fenvolor.com.captionplus.ui.activity.contestDetails.fragments.popularEntries

import fenvolor.com.captionplus.callbacks.DeleteCaptionCallback

class ImageCaptionDeleteCallback(private val captionCallback: DeleteCaptionCallback, private val holder: PopularEntriesFragmentFollowAdapter.ImageCaptionViewHolder) : DeleteCaptionCallback {
    override fun onCaptionDeleted(pos: Int) {
        captionCallback.onCaptionDeleted(holder.adapterPosition)

    }
}
