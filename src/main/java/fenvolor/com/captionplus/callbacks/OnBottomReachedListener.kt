package fenvolor.com.captionplus.callbacks

/**
 * Adapters call this for every bound position; the listener decides whether it is the last one
 * and loads the next page.
 */
interface OnBottomReachedListener {
    fun onBottomReached(position: Int)
}
