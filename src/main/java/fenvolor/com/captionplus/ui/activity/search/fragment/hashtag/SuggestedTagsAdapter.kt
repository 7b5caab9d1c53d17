/*
 * Shows hashtag suggestions as tappable tags in a RecyclerView and highlights each tag whose
 * "#"-prefixed name is already in the selected list. A tap posts a sticky SelectHashtagEvent on
 * the default EventBus. The adapter only reads the selected list and never changes it, so a tag's
 * highlight changes only after that list is changed elsewhere and the item is bound again.
 */
package fenvolor.com.captionplus.ui.activity.search.fragment.hashtag

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.model.Edges
import fenvolor.com.captionplus.model.SelectHashtagEvent
import org.greenrobot.eventbus.EventBus

class SuggestedTagsAdapter(private val suggestions: MutableList<Edges>,
                           private val selectedHashtags: MutableList<String>,
                           private val activity: Activity):RecyclerView.Adapter<RecyclerView.ViewHolder>(){



    class ViewHolder(override val containerView : View):
        RecyclerView.ViewHolder(containerView),
        LayoutContainer{


        fun bind(repository: Edges, selectedHashtags:MutableList<String>,activity: Activity) {
            // The match adds "#" to the node name, so selected entries must include the leading
            // "#": node name "travel" matches "#travel" but not "travel".
            if(selectedHashtags.contains("#"+repository.node.name)){
                containerView.findViewById<AppCompatTextView>(R.id.tag)
                    .background = ContextCompat.getDrawable(activity, R.drawable.bg_round_primary)
                containerView.findViewById<AppCompatTextView>(R.id.tag)
                    .setTextColor(ContextCompat.getColor(activity, R.color.white))
            }else{
                containerView.findViewById<AppCompatTextView>(R.id.tag)
                    .background = ContextCompat.getDrawable(activity, R.drawable.bg_round_corner_grey)
                containerView.findViewById<AppCompatTextView>(R.id.tag)
                    .setTextColor(ContextCompat.getColor(activity, R.color.grey_800))
            }
            containerView.findViewById<AppCompatTextView>(R.id.tag)
                .text = "#"+repository.node.name
            containerView.findViewById<AppCompatTextView>(R.id.tag)
                .setOnClickListener {
                    // The event is posted sticky, so a subscriber that registers later still
                    // receives the latest selection. The tag's own colours are not changed here.
                    EventBus.getDefault().postSticky(SelectHashtagEvent("#"+repository.node.name))
                }


        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.layout_tag,parent,false)

        return ViewHolder(view)
    }

    override fun getItemCount(): Int {

        return suggestions.size
    }

    /**
     * The item is looked up by holder.adapterPosition rather than by the position argument.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        (holder as ViewHolder).bind(suggestions[holder.adapterPosition],
            selectedHashtags,
            activity)

    }


}
