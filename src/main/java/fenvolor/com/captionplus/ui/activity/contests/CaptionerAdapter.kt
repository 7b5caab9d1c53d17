/*
 * Shows leaderboard users in a RecyclerView, one inflated layout_captioner row per list entry. The
 * adapter only sizes the list and hands each entry to ViewHolder.bind, which fills the row through
 * synthetic view references resolved against containerView. The Context passed to the constructor
 * is reused for image loading and for opening a profile on click.
 */
package fenvolor.com.captionplus.ui.activity.contests

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.layout_captioner.*

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.model.UserLeaderBoardModel
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.NumberFormatter

class CaptionerAdapter(private val captioners: List<UserLeaderBoardModel>, private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_captioner, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = captioners.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).bind(context, captioners[position])
    }


    /**
     * Implements LayoutContainer so the synthetic imports such as captionerBg, link and name look
     * up views inside containerView rather than in an activity.
     */
    class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bind(context: Context, user: UserLeaderBoardModel) {
            // The top three captioners get a rank-specific gradient background
            when(adapterPosition){
                0 ->{
                    captionerBg.background = Config.createGradient(30.0f, Constants.RANK_ONE[0], Constants.RANK_ONE[1])
                }
                1 ->{
                    captionerBg.background = Config.createGradient(30.0f, Constants.RANK_TWO[0], Constants.RANK_TWO[1])
                }
                2 ->{
                    captionerBg.background = Config.createGradient(30.0f, Constants.RANK_THREE[0], Constants.RANK_THREE[1])
                }
            }
            Config.setDynamicBackground(link, Color.parseColor("#4fffffff"), Color.parseColor("#ffffff"),2,30.0f)
            // An empty Instagram user name hides the link, so the click listener below can only be
            // reached for users who have one.
            if(user.userNameInsta.isNotEmpty()){
                link.visibility = View.VISIBLE
            }else{
                link.visibility = View.GONE
            }
            link.setOnClickListener {
                Config.openInstagramProfile(context, user.userNameInsta)
            }
            ImageLoadingHelper.loadRound(userIcon, user.userDp, context)
            name.text = user.userName
            // The score is shown through NumberFormatter rather than as the raw number.
            score.text = NumberFormatter.formatNumber(user.userScore)
        }

    }
}
