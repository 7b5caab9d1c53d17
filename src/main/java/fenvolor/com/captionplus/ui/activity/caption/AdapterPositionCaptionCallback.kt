package fenvolor.com.captionplus.ui.activity.caption

import fenvolor.com.captionplus.callbacks.DeleteCaptionCallback

/******************************************************************************
 ****** DeleteCaptionCallback implementation that returns the current  ********
 ****** adapter position of an ViewHolder to the main callback.         *******
 ******************************************************************************/
class AdapterPositionCaptionCallback(
    private val captionCallback: DeleteCaptionCallback,
    private val holder: CaptionsAdapter.ViewHolder
) : DeleteCaptionCallback {
    override fun onCaptionDeleted(pos: Int) {
        // The pos argument is ignored; the holder's position is read at call time, so rows shifted
        // by earlier removals report their current index.
        captionCallback.onCaptionDeleted(holder.adapterPosition)
    }
}
