package fenvolor.com.captionplus.callbacks

/**
 * Called when a highlighted guide view is dismissed.
 */
interface OnHighlightCancelListener {
    fun onCancelled()
}
