package fenvolor.com.captionplus.helper

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Drag to reorder for a grid. Drags are started by the adapter through
 * ItemTouchHelper.startDrag, not by a long press here, and swiping is off.
 */
class DragItemTouchHelper(private val adapter: MoveHelperAdapter) : ItemTouchHelper.Callback() {

    override fun isLongPressDragEnabled(): Boolean {
        return false
    }

    override fun isItemViewSwipeEnabled(): Boolean {
        return false
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Items move in all four directions, as in a grid.
        val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        return makeMovementFlags(dragFlags, 0)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        return adapter.onItemMove(viewHolder.adapterPosition, target.adapterPosition)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder is TouchViewHolder) {
            viewHolder.onItemSelected()
        }
        super.onSelectedChanged(viewHolder, actionState)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        if (viewHolder is TouchViewHolder) {
            viewHolder.onItemClear()
        }
    }

    /**
     * Implemented by the adapter: moves the item and reports whether it moved.
     */
    interface MoveHelperAdapter {
        fun onItemMove(fromPosition: Int, toPosition: Int): Boolean
    }

    /**
     * Implemented by view holders that change their look while dragged.
     */
    interface TouchViewHolder {
        fun onItemSelected()
        fun onItemClear()
    }
}
