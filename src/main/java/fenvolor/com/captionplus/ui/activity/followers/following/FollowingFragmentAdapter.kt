/*
 * Fills each row with a followed account's name and round avatar, and opens that account's caption
 * screen when the row is tapped. All rows come from one layout. Entries that carry a followed
 * account are bound through the nested holder, and any other entry gets its row reset to empty.
 */
package fenvolor.com.captionplus.ui.activity.followers.following

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.model.ReadFollowers
import fenvolor.com.captionplus.ui.activity.followers.captionFollowers.FollowerCaptionActivity

/**
 * The activity serves as the context for image loading and for the launched intent.
 */
class FollowingFragmentAdapter(
    private val followersList: List<ReadFollowers.Detail>,
    private val activity: FragmentActivity
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_follow_following, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return followersList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        val repository=followersList[pos]
        // Binding happens only when followedOId is non-null. Otherwise the row is cleared
        // so it shows no previously bound content.
        val followed = repository.followedOId
        if (followed != null) {
            (holder as ViewHolder).bindData(followed, activity)
        } else {
            holder.itemView.findViewById<AppCompatTextView>(R.id.name).text = ""
            holder.itemView.findViewById<AppCompatImageView>(R.id.userIcon).setImageDrawable(null)
            holder.itemView.findViewById<LinearLayout>(R.id.layout_parent).setOnClickListener(null)
        }
    }

    /**
     * Holds only the inflated row. All per-item work happens in bindData, which looks up the views
     * by id on each call.
     */
    class ViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bindData(repository: ReadFollowers.Detail.FollowedOId, activity: FragmentActivity) {
            itemView.findViewById<AppCompatTextView>(R.id.name).text=repository.userName
            val item1Img: AppCompatImageView = itemView.findViewById<AppCompatImageView>(R.id.userIcon)
            ImageLoadingHelper.loadRound(
                item1Img,
                repository.userDp,
                activity
            )
            // The listener is replaced on every bind, so a recycled row never opens the account it
            // showed before.
            itemView.findViewById<LinearLayout>(R.id.layout_parent).setOnClickListener {
                val intent = Intent(activity, FollowerCaptionActivity::class.java)
                // The followed account's id is passed under the key "followed_oid", and the
                // caption screen receives it under exactly that key.
                intent.putExtra("followed_oid", repository.id)
                activity.startActivity(intent)
            }
        }

    }
}
