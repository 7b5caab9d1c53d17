/*
 * Relays a deletion to the wrapped DeleteCaptionCallback, replacing the given pos with the
 * holder's adapterPosition at the time of the call.
 */
package fenvolor.com.captionplus.ui.dialogs.contribution.follow

import fenvolor.com.captionplus.callbacks.DeleteCaptionCallback

class ViewHolderDeleteCallback(
    private val captionCallback: DeleteCaptionCallback,
    private val holder: CaptionsToFollowAdapter.ViewHolder
) :
    DeleteCaptionCallback {
    override fun onCaptionDeleted(pos: Int) {
        captionCallback.onCaptionDeleted(holder.adapterPosition)
    }
}
