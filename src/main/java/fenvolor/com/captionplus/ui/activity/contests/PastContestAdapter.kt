/*
 * Lists past contests as cards, each with a blurred background image and the contest name. Tapping
 * a card logs an analytics event and opens ContestDetailsActivity with that Contest passed as an
 * Intent extra.
 */
package fenvolor.com.captionplus.ui.activity.contests

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.firebase.FirebaseAnalyticsHelper
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.model.Contest
import fenvolor.com.captionplus.ui.activity.contestDetails.ContestDetailsActivity

class PastContestAdapter (private val contestList: MutableList<Contest>, private val activity: FragmentActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Looks up the three child views once, when the row is created, so binding does not repeat
     * findViewById.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val contestName: TextView = itemView.findViewById(R.id.contestName)
        val bgImage: ImageView = itemView.findViewById(R.id.bgImage)
        val pastContests: CardView = itemView.findViewById(R.id.pastContests)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_contest, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = contestList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val contestName = (holder as ViewHolder).contestName
        ImageLoadingHelper.loadImageWithBlurEffect(holder.bgImage, contestList[position].contestImgApp, activity)
        contestName.text  = contestList[position].contestName
        // The listener reads contestList at the position captured during binding, at the moment
        // the card is tapped, and passes the contest name as both of the first two arguments of
        // logEvent.
        holder.pastContests.setOnClickListener {
            FirebaseAnalyticsHelper.logEvent(contestList[position].contestName, contestList[position].contestName, "contest", activity)
            val intent = Intent(activity, ContestDetailsActivity::class.java)
            // Stored under the key "contest"; putExtra accepts the object only because Contest is
            // Parcelable or Serializable.
            intent.putExtra("contest", contestList[position])
            activity.startActivity(intent)
        }
    }
}
