package fenvolor.com.captionplus.callbacks

/**
 * Told the adapter position of a caption once it has been deleted, so the list can drop it.
 */
interface DeleteCaptionCallback {
    fun onCaptionDeleted(pos: Int)
}
