/*
 * Passes a follow-row delete event to another DeleteCaptionCallback, replacing the given position
 * with the holder's current adapterPosition.
 */
package fenvolor.com.captionplus.ui.activity.search.fragment.caption

import fenvolor.com.captionplus.callbacks.DeleteCaptionCallback

class FollowViewHolderDeleteCallback(
        private val callback: DeleteCaptionCallback,
        private val holder: CaptionFragmentSearchFollowAdapter.ViewHolder
) : DeleteCaptionCallback {
    override fun onCaptionDeleted(pos: Int) {
        callback.onCaptionDeleted(holder.adapterPosition)
    }
}
