/*
 * Shows a list of followed users, one row per ReadFollowers.Detail, using the
 * item_layout_following layout. Each row shows the followed user's name and round picture. Tapping
 * a row opens FollowerCaptionActivity, with that user's id passed under "followed_oid". Rows whose
 * followedOId is null are blanked instead. The row count is simply the list size.
 */
package fenvolor.com.captionplus.ui.dialogs.contribution.follow

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_layout_following.view.*

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.model.ReadFollowers
import fenvolor.com.captionplus.ui.activity.followers.captionFollowers.FollowerCaptionActivity

/**
 * followersList is read by index on every bind and by size in getItemCount, so a caller that
 * changes it must also call the RecyclerView notify methods. activity loads the images and starts
 * the next screen.
 */
class FollowingAdapter(private val followersList: List<ReadFollowers.Detail>, private val activity: FragmentActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): RecyclerView.ViewHolder {
        val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.item_layout_following, parent, false)
        return ViewHolder(inflatedView)
    }

    override fun getItemCount(): Int {
        return followersList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        val followingObject = followersList[pos].followedOId
        // Rows whose followedOId is null have the holder's views cleared instead of bound.
        followingObject?.apply {
            (holder as ViewHolder).bindData(this, activity)
        } ?: run {
            // Holders are recycled, so all three views are reset here. Without this, a blank row
            // could keep the name, picture or click target of the item last bound into it.
            holder.itemView.follower_name.text = ""
            holder.itemView.follower_userDp.setImageDrawable(null)
            holder.itemView.follower_ll.setOnClickListener(null)
        }
    }

    class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        /**
         * The click listener captures repository, so a tap sends the id of the item most recently
         * bound to this holder.
         */
        fun bindData(repository: ReadFollowers.Detail.FollowedOId, activity: FragmentActivity) {
            containerView.follower_name.text = repository.userName
            ImageLoadingHelper.loadRound(containerView.follower_userDp, repository.userDp, activity)
            containerView.follower_ll.setOnClickListener {
                activity.startActivity(Intent(activity, FollowerCaptionActivity::class.java).apply {
                    putExtra("followed_oid", repository.id)
                })
            }
        }
    }
}
