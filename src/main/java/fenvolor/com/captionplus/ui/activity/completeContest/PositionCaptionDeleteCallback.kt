package fenvolor.com.captionplus.ui.activity.completeContest

import fenvolor.com.captionplus.callbacks.DeleteCaptionCallback

//custom delete caption callback to get position when user delete caption.
class PositionCaptionDeleteCallback(
        private val callback: DeleteCaptionCallback,
        holder: ContestCaptionsAdapter.ViewHolder): DeleteCaptionCallback {

    private val holder : ContestCaptionsAdapter.ViewHolder

    /**
     * Ignores pos and reports the holder's adapter position as read at delete time.
     */
    override fun onCaptionDeleted(pos: Int) {
        callback.onCaptionDeleted(holder.adapterPosition)
    }

    init {
        this.holder = holder
    }
}
