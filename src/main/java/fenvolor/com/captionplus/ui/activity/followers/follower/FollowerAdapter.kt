/*
 * Shows a list of followers in a RecyclerView, each row with the follower's name and round profile
 * picture, and opens that follower's captions when the row is tapped. The adapter reads the list
 * it is given by position, and each bind passes the row's followerOId to the nested ViewHolder,
 * which fills the item_follow_following views and sets the click handler.
 */
package fenvolor.com.captionplus.ui.activity.followers.follower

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

class FollowerAdapter(
    private val followersList: List<ReadFollowers.Detail>,
    private val activity: FragmentActivity
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflatedView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_follow_following, parent, false)
        // Every holder is created here, so the cast in onBindViewHolder always finds this
        // ViewHolder type.
        return ViewHolder(inflatedView)
    }

    override fun getItemCount(): Int {
        return followersList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        (holder as ViewHolder).bindData(followersList[pos].followerOId, activity)
    }

    class ViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {
        /**
         * This runs on every bind, so a recycled row has its text, image and click listener
         * replaced with those of its new position.
         */
        fun bindData(repository: ReadFollowers.Detail.FollowerOId, activity: FragmentActivity) {
            containerView.findViewById<AppCompatTextView>(R.id.name).text =
                repository.userName
            ImageLoadingHelper.loadRound(containerView.findViewById<AppCompatImageView>(R.id.userIcon),
                repository.userDp,
                activity)

            // Opens the captions of the tapped follower
            this.containerView.findViewById<LinearLayout>(R.id.layout_parent).setOnClickListener {
                val intent = Intent(activity, FollowerCaptionActivity::class.java)
                // The caption screen gets the follower id under the key followed_oid, and the
                // listener uses the id from this row's latest bind.
                intent.putExtra("followed_oid", repository.id)
                activity.startActivity(intent)
            }

        }


    }

}
