/*
 * Shows saved searches, each row with its word and type. Tapping a row posts a sticky SearchEvent
 * holding that row's model. SearchActivity picks up that event to run the search and adopt the
 * row's type.
 */
package fenvolor.com.captionplus.ui.activity.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.model.SearchEvent
import fenvolor.com.captionplus.model.SearchHistoryModel

import org.greenrobot.eventbus.EventBus

class SearchHistoryAdapter(
    private val searchHistory: List<SearchHistoryModel>,
    private val activity: FragmentActivity) :  RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.layout_search_history, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return searchHistory.size
    }

    /**
     * The cast holds because onCreateViewHolder only creates this ViewHolder type.
     */
    override fun onBindViewHolder(holderParent: RecyclerView.ViewHolder, position: Int) {
        val holder = holderParent as ViewHolder
        holder.searchWord.text = searchHistory[position].searchWord
        holder.type.text = searchHistory[position].type
        holder.searchHistory.setOnClickListener {
            // The event is sticky, so it stays stored until a subscriber removes it.
            EventBus.getDefault().postSticky(SearchEvent(searchHistory[position]))
        }

    }


    /**
     * Row views are looked up once per inflated row and reused each time the row is bound.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val searchWord: TextView = itemView.findViewById(R.id.searchWord)
        val type: TextView = itemView.findViewById(R.id.type)
        val searchHistory: RelativeLayout = itemView.findViewById(R.id.searchHistory)

    }

}
