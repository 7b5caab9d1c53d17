/*
 * Shows feed items in a RecyclerView and lets the user pick, reorder and remove them. Each card is
 * filled by ViewHolder.bind, which loads the image, sets the media-type badges and the activated
 * state. Selection is a SparseBooleanArray keyed by adapter position: toggleSelection flips an
 * entry and redraws that row, and onBindViewHolder then shows the check overlay. Dragging goes
 * through onItemMove, and removeData deletes a row from the database and from the list. The
 * two-argument constructor must be used, because the empty one leaves feedList, context and
 * selectedItems unset.
 */
package fenvolor.com.captionplus.ui.dialogs.login.instaLogin

import android.content.Context
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import java.util.Collections

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_insta_feed.view.*

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.helper.DragItemTouchHelper
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.model.InstaFeedPojo

class InstaFeedAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>, DragItemTouchHelper.MoveHelperAdapter {
    /**
     * Items in display order. onItemMove swaps entries and removeData removes them in place, so
     * the keys in selectedItems are indices into this list.
     */
    private lateinit var feedList: MutableList<InstaFeedPojo.Data>
    lateinit var context: Context
    private var dragStartListener: OnStartDragListener? = null
    private var onItemClickListener: OnItemClickListener? = null
    private var onClickListener: OnClickListener? = null
    /**
     * Position passed to the last toggleSelection call, or -1 for none.
     */
    private var currentSelectedIdx = -1
    /**
     * Keys are positions of selected items. toggleSelection deletes a key instead of storing
     * false, so size() is the number of selected items.
     */
    private var selectedItems : SparseBooleanArray? = null

    constructor(
        feedList: List<InstaFeedPojo.Data>, context: Context
    ) : this() {
        // The caller's list is stored without a copy, so moves and removals here also change that
        // list.
        this.feedList = feedList as MutableList<InstaFeedPojo.Data>
        this.context = context
        selectedItems = SparseBooleanArray()
    }

    /**
     * Leaves the lateinit fields and selectedItems unset, so getItemCount or binding would throw
     * until they are assigned.
     */
    constructor()
    fun setOnItemClickListener(mItemClickListener: OnItemClickListener) {
        onItemClickListener = mItemClickListener
    }

    fun setOnClickListener(onClickListener: OnClickListener) {
        this.onClickListener = onClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val convertView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_insta_feed, parent, false)
        return ViewHolder(convertView)
    }

    /**
     * To set the listener to receive start drag event
     *
     * @param dragStartListener
     */
    fun setDragListener(dragStartListener: OnStartDragListener?) {
        this.dragStartListener = dragStartListener
    }


    override fun getItemCount(): Int {
        return feedList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only ever returns this ViewHolder type, so the cast holds.
        val viewHolder = holder as ViewHolder
        val feed = feedList[position]
        viewHolder.bind(
            feed,
            context,
            dragStartListener,
            onItemClickListener,
            viewHolder,
            position,
            onClickListener,
            selectedItems!!
        )
        // Shows or hides the check overlay from the same selection map that bind used for the
        // activated state.
        toggleCheckedIcon(viewHolder, position)
    }


    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // A swap happens only when both rows have a null or empty mediaType. Moving row 2 onto row
        // 3 when row 3 is "VIDEO" leaves the list unchanged. The method returns true in every
        // case.
        if (feedList[toPosition].mediaType.isNullOrEmpty()) {
            if ( feedList[fromPosition].mediaType.isNullOrEmpty()) {
                Collections.swap(feedList, fromPosition, toPosition)
                notifyItemMoved(fromPosition, toPosition)
            }
        }
        return true
    }

    class ViewHolder : RecyclerView.ViewHolder,
        LayoutContainer, DragItemTouchHelper.TouchViewHolder {

        constructor(containerView: View) : super(containerView) {
            this.containerView = containerView
        }

        override val containerView: View

        fun bind(
            instaFeed: InstaFeedPojo.Data,
            context: Context,
            mDragStartListener: OnStartDragListener?,
            mOnItemClickListener: OnItemClickListener?,
            holder: ViewHolder,
            position: Int,
            onClickListener: OnClickListener?, selectedItems: SparseBooleanArray,
        ) {
            ImageLoadingHelper.loadCentreCropImageWithBlurEffect(
                containerView.insta_imageView, instaFeed.mediaUrl,
                context
            )
            val mediaType = instaFeed.mediaType

            // The logo thumbnail shows only for items that have a mediaType.
            if (mediaType.isNullOrEmpty()) {
                containerView.insta_logo_thumbnail.visibility = View.GONE
            } else {
                containerView.insta_logo_thumbnail.visibility = View.VISIBLE
            }

            // A null mediaType matches neither string, so it reaches the last branch and the type
            // icon is hidden.
            if (instaFeed.mediaType.contentEquals("CAROUSEL_ALBUM")) {
                containerView.iconType.visibility = View.VISIBLE
                containerView.iconType.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_insta_carousel
                    )
                )
            } else if (instaFeed.mediaType.contentEquals("VIDEO")) {
                containerView.iconType.visibility = View.VISIBLE
                containerView.iconType.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_cursor
                    )
                )
            } else {
                containerView.iconType.visibility = View.GONE
            }

            // Activated reflects whether the position at bind time is in selectedItems.
            containerView.parent_card_ll.isActivated = selectedItems.get(position, false)

            // The position is read at click time. Clicks are forwarded only for items with no
            // mediaType.
            containerView.parent_card_ll.setOnClickListener { v ->
                if (onClickListener == null) return@setOnClickListener
                // The position is read again because rows can move after bind; NO_POSITION means
                // the holder is no longer attached to a row.
                val currentPosition = holder.adapterPosition
                if (currentPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                if (instaFeed.mediaType.isNullOrEmpty()) {
                    onClickListener.onClick(v, instaFeed, currentPosition)
                }
            }

            // The long press is consumed whenever onClickListener is set, even if no drag starts.
            // Without that listener it returns false, so the press is not consumed. A drag starts
            // only for items with no mediaType.
            containerView.parent_card_ll.setOnLongClickListener {
                if (onClickListener == null) return@setOnLongClickListener false
                if (instaFeed.mediaType.isNullOrEmpty() && mDragStartListener != null) {
                    mDragStartListener.onStartDrag(holder)
                }
                return@setOnLongClickListener true
            }
        }


        /**
         * Highlights the row while it is being dragged; onItemClear sets the background back to
         * colour 0.
         */
        override fun onItemSelected() {
            itemView.setBackgroundColor(containerView.resources.getColor(R.color.onefeed_transparent))

        }

        override fun onItemClear() {
            itemView.setBackgroundColor(0)
        }

    }

    interface OnStartDragListener {
        /**
         * Called when a view is requesting a start of a drag.
         *
         * @param viewHolder The holder of the view to drag.
         */
        fun onStartDrag(viewHolder: RecyclerView.ViewHolder?)
    }

    interface OnClickListener {
        fun onItemLongClick(view: View?, obj: InstaFeedPojo.Data?, pos: Int)
        fun onClick(view: View?, obj: InstaFeedPojo.Data?, pos: Int)
    }


    /**
     * In both branches, currentSelectedIdx is cleared once the toggled row is bound again. That
     * happens right after toggleSelection's notifyItemChanged.
     */
    private fun toggleCheckedIcon(holder: ViewHolder, position: Int) {
        if (selectedItems!!.get(position, false)){
            holder.itemView.lyt_checked.visibility = View.VISIBLE
            if (currentSelectedIdx == position) resetCurrentIndex()
        } else {
            holder.itemView.lyt_checked.visibility = View.GONE
            if (currentSelectedIdx == position) resetCurrentIndex()
        }
    }

    interface OnItemClickListener {
        fun onItemClick(view: View?, obj: InstaFeedPojo.Data?, position: Int)
    }

    /**
     * Empties the selection and rebinds every row, so all overlays and activated states are
     * cleared.
     */
    fun clearSelections() {
        selectedItems!!.clear()
        notifyDataSetChanged()
    }

    fun getSelectedItemCount(): Int {
        return selectedItems!!.size()
    }

    /**
     * SparseBooleanArray keeps its keys sorted, so the positions come back in ascending order.
     */
    fun getSelectedItems(): List<Int> {
        val items: MutableList<Int> = ArrayList(selectedItems!!.size())

        for (i in 0 until selectedItems!!.size()){
            items.add(selectedItems!!.keyAt(i))
        }
        return items
    }

    private fun resetCurrentIndex() {
        currentSelectedIdx = -1
    }
    /**
     * For example, if position 4 is unselected it is put as true and the count rises by one;
     * calling again deletes it. Either way only that row is redrawn.
     */
    fun toggleSelection(pos: Int) {
        currentSelectedIdx = pos
        if (selectedItems!!.get(pos, false)) {
            selectedItems!!.delete(pos)
        } else {
            selectedItems!!.put(pos, true)
        }
        notifyItemChanged(pos)
    }

    fun removeData(position: Int) {
        // The database row is matched by the item's mediaUrl.
        try {
            val captionDao = AppDataBase.getAppDatabase(context).captionDao()
            captionDao.deleteFeed(feedList[position].mediaUrl)
        } catch (e: Exception){
            e.printStackTrace()
        }
        feedList.removeAt(position)
        resetCurrentIndex()
    }



}
