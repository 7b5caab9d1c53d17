/*
 * Forwards a caption deletion to the wrapped callback, but reports the holder's current adapter
 * position instead of the position it was given.
 */
package fenvolor.com.captionplus.ui.activity.contestDetails.fragments.latestEntries

import fenvolor.com.captionplus.callbacks.DeleteCaptionCallback

class AdapterPositionDeleteCallback(private val callback: DeleteCaptionCallback, private val holder: LatestEntriesFragmentFollowAdapter.ViewHolder) :
        DeleteCaptionCallback {
    override fun onCaptionDeleted(pos: Int) {
        callback.onCaptionDeleted(holder.adapterPosition)
    }
}
