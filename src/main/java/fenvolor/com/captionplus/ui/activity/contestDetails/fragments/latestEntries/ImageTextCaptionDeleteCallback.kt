/*
 * Forwards a delete event to the wrapped DeleteCaptionCallback for an image-with-text row,
 * replacing the given position with the holder's current adapter position.
 */
package fenvolor.com.captionplus.ui.activity.contestDetails.fragments.latestEntries

import fenvolor.com.captionplus.callbacks.DeleteCaptionCallback
import fenvolor.com.captionplus.ui.activity.contestDetails.fragments.latestEntries.LatestEntriesFragmentFollowAdapter.ImageTextCaptionViewHolder

class ImageTextCaptionDeleteCallback(private val captionCallback: DeleteCaptionCallback,
                                     private val holder: ImageTextCaptionViewHolder) : DeleteCaptionCallback {
    override fun onCaptionDeleted(pos: Int) {
        // The pos argument is ignored.
        captionCallback.onCaptionDeleted(holder.adapterPosition)
    }
}
