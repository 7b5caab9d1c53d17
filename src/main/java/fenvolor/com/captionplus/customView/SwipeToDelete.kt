package fenvolor.com.captionplus.customView

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import fenvolor.com.captionplus.callbacks.RemoveItemCallback

/**
 * A row swiped left or right is handed to the callback by its adapter position; the callback
 * removes it. Rows cannot be dragged.
 */
class SwipeToDelete(private val callback: RemoveItemCallback) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        return false
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        callback.onItemSwiped(viewHolder.adapterPosition)
    }
}
