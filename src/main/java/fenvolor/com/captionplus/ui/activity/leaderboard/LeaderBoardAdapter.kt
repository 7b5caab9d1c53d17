/*
 * Binds each leaderboard entry to a row. The position picks a badge or a number, then avatar, name
 * and score are filled, and a click opens the Instagram profile when one is set. The adapter keeps
 * the list it is given by reference, so rows the caller appends appear once the adapter is
 * notified.
 */
package fenvolor.com.captionplus.ui.activity.leaderboard

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.layout_leaderboard.*

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.model.UserLeaderBoardModel
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.NumberFormatter

class LeaderBoardAdapter (
    private val context: Context, private val users: List<UserLeaderBoardModel>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.layout_leaderboard, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return users.size
    }

    /**
     * The cast holds because onCreateViewHolder only creates this ViewHolder type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).bind(context,users[position])
    }
    class ViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

            fun bind(context: Context, repository: UserLeaderBoardModel) {

                // The top three positions get a badge instead of a number
                when (adapterPosition) {
                    // adapterPosition is 0-based, so 0, 1 and 2 are ranks one to three.
                    0 -> {
                        badge.visibility = View.VISIBLE
                        rank.visibility = View.GONE
                        badge.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rank_one))
                    }
                    1 -> {
                        badge.visibility = View.VISIBLE
                        rank.visibility = View.GONE
                        badge.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rank_two))
                    }
                    2 -> {
                        badge.visibility = View.VISIBLE
                        rank.visibility = View.GONE
                        badge.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_rank_three))
                    }
                    else -> {
                        badge.visibility = View.GONE
                        rank.visibility = View.VISIBLE
                        // Shows position plus one, so position 3 shows 4. Every branch sets both
                        // visibilities because rows are recycled, and a badge row reused further
                        // down must hide its badge.
                        rank.text = (adapterPosition+1).toString()
                    }
                }

                ImageLoadingHelper.loadRound(userIcon,repository.userDp,context)

                // An empty userName is shown as Anonymous.
                name.text = if(repository.userName.isEmpty()) "Anonymous"
                else repository.userName

                score.text = "${NumberFormatter.formatNumber(repository.userScore)} pts"
                // The listener is set again on each bind, so a recycled row opens the profile of
                // the entry it now shows; an empty userNameInsta makes the click do nothing.
                itemView.setOnClickListener {
                    if(repository.userNameInsta.length>0){
                        Config.openInstagramProfile(context,repository.userNameInsta)
                    }
                }
            }
        }
}
