/*
 * Wraps a DeleteCaptionCallback so that a deletion reports the holder's current adapter position
 * and ignores the pos argument it receives.
 */
package fenvolor.com.captionplus.ui.activity.contestDetails.fragments.popularEntries

import fenvolor.com.captionplus.callbacks.DeleteCaptionCallback

class PopularEntriesDeleteCaptionCallback(private val captionCallback: DeleteCaptionCallback, private val holder: PopularEntriesFragmentFollowAdapter.ViewHolder) : DeleteCaptionCallback {
    override fun onCaptionDeleted(pos: Int) {
        captionCallback.onCaptionDeleted(holder.adapterPosition)
    }
}
