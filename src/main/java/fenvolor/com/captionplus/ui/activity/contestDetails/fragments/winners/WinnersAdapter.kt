/*
 * Shows contest winners in a RecyclerView, with one layout_winner row per WinnerPojo. A row's
 * background depends on its position: the first three rows get rank gradients and later rows get
 * the background from Config.createGenderBg. Tapping the row, the name or the picture opens the
 * contributor's Instagram profile. When the winner is the user stored in the local database, a
 * share button renders the row to a bitmap, saves it and shares the saved image.
 */
package fenvolor.com.captionplus.ui.activity.contestDetails.fragments.winners

import android.app.Activity
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.callbacks.SaveImageCallback
import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.helper.SaveImageHelper
import fenvolor.com.captionplus.model.WinnerPojo
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Constants

/**
 * Holds the caller's list. WinnersFragment adds to this same list and then calls
 * notifyDataSetChanged.
 */
class WinnersAdapter(private val winnerList: List<WinnerPojo>, private val activity: Activity) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.layout_winner, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return winnerList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).bind(winnerList[position], activity)
    }

    class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        fun bind(winner: WinnerPojo, activity: Activity) {
            // The adapterPosition picks the rank. For example, position 1 gets the RANK_TWO
            // gradient, while position 3 and later get the gender background.
            val rankBg = when (adapterPosition) {
                // Each rank gradient uses 30f and the two colours of its matching RANK_ constant.
                0 -> Config.createGradient(
                    30f,
                    Constants.RANK_ONE[0],
                    Constants.RANK_ONE[1]
                )
                1 -> Config.createGradient(
                    30f,
                    Constants.RANK_TWO[0],
                    Constants.RANK_TWO[1]
                )
                2 -> Config.createGradient(
                    30f,
                    Constants.RANK_THREE[0],
                    Constants.RANK_THREE[1]
                )
                else -> Config.createGenderBg(activity)
            }
            containerView.background = rankBg
            // The picture is loaded from contributorIdentity converted to a string.
            ImageLoadingHelper.loadRound(
                this.containerView.findViewById<AppCompatImageView>(R.id.userDp), winner.caption.contributorIdentity.toString(), activity
            )
            containerView.findViewById<AppCompatTextView>(R.id.userName).text = winner.caption.contributorLink
            containerView.findViewById<AppCompatTextView>(R.id.commentTxt).text = winner.comment
            containerView.findViewById<AppCompatTextView>(R.id.captionTxt).text = winner.caption.caption
            containerView.findViewById<AppCompatTextView>(R.id.contestName).text = winner.caption.contest?.contestName
            // Listeners are set on every bind, which replaces those left by the previous item
            // shown in this recycled row.
            itemView.setOnClickListener {
                Config.openInstagramProfile(activity, winner.caption.contributorLink)
            }
            // The name and the picture forward to the row's own click, so all three share one
            // action.
            containerView.findViewById<AppCompatTextView>(R.id.userName).setOnClickListener {
                itemView.performClick()
            }
            containerView.findViewById<AppCompatImageView>(R.id.userDp).setOnClickListener {
                itemView.performClick()
            }

            // Only a winner whose contributor equals the stored user's userGid gets the share
            // button. Every other row sets it to GONE, so a recycled row does not keep it.
            if (winner.caption.contributor == AppDataBase.getAppDatabase(activity).captionDao().userDetails.userGid) {
                containerView.findViewById<AppCompatImageView>(R.id.share).visibility = View.VISIBLE
                containerView.findViewById<AppCompatImageView>(R.id.share).setOnClickListener {
                    // The button is set to INVISIBLE before the bitmap is taken below, and it
                    // keeps its space in the layout.
                    containerView.findViewById<AppCompatImageView>(R.id.share).visibility = View.INVISIBLE
                    CustomToast.getInstance().setCustomToast(activity, "Sharing...")
                    // The row is rendered to one bitmap at click time and passed to
                    // SaveImageHelper, which calls back with the result.
                    SaveImageHelper.saveCroppedImage(object : SaveImageCallback {
                        // The button is shown again after a save or a failure, and only the
                        // first image is shared.
                        override fun onImageSave(images: List<Uri>) {
                            containerView.findViewById<AppCompatImageView>(R.id.share).visibility = View.VISIBLE
                            Config.shareCard(activity, images[0])
                        }

                        override fun onFailure() {
                            containerView.findViewById<AppCompatImageView>(R.id.share).visibility = View.VISIBLE
                            CustomToast.getInstance().setCustomToast(activity, "Could not share, please try again")
                        }

                    }, activity, listOf(Config.viewToBitmap(containerView)))


                }
            } else {
                containerView.findViewById<AppCompatImageView>(R.id.share).visibility = View.GONE
            }

        }
    }
}
