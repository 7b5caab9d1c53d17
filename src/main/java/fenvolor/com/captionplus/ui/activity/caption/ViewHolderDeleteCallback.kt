/*
 * Wraps a delete callback so the position it reports is the holder's current adapter position,
 * ignoring the position passed in.
 */
package fenvolor.com.captionplus.ui.activity.caption

import fenvolor.com.captionplus.callbacks.DeleteCaptionCallback

class ViewHolderDeleteCallback(
    private val callback: DeleteCaptionCallback,
    private val holder: CaptionsFeedFollowAdapter.ViewHolder
) : DeleteCaptionCallback {
    override fun onCaptionDeleted(pos: Int) {
        callback.onCaptionDeleted(holder.adapterPosition)
    }
}
