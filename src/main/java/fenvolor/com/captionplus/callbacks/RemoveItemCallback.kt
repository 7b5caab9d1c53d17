package fenvolor.com.captionplus.callbacks

/**
 * Told the adapter position of a list item the user swiped away.
 */
interface RemoveItemCallback {
    fun onItemSwiped(pos: Int)
}
