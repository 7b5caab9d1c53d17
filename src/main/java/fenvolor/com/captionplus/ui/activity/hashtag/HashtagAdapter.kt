/*
 * Shows TagDetail entries in a RecyclerView, one row each with the subcategory name and the tags
 * joined into "#tag " text. onBindViewHolder passes each entry, its position and the hosting
 * activity to the nested ViewHolder. There, the analytics icon opens HashtagAnalyticsActivity with
 * the tag list. The copy icon copies the shown text and bumps a "captionCopyCount" counter in
 * Prefs, unless that counter is over the limit while the rewarded-ad flag is on, in which case it
 * shows an info dialog instead.
 */
package fenvolor.com.captionplus.ui.activity.hashtag

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import java.io.Serializable

import kotlinx.android.extensions.LayoutContainer

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.model.TagDetail
import fenvolor.com.captionplus.ui.activity.hashtagAnalytics.HashtagAnalyticsActivity
import fenvolor.com.captionplus.ui.dialogs.info.InfoDialog
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.ItemAnimation
import fenvolor.com.captionplus.utils.Prefs

class HashtagAdapter(private val hashtagList: List<TagDetail>, private val context: FragmentActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.layout_hashtag, parent, false)
        return ViewHolder(v)


    }

    /**
     * The cast holds because onCreateViewHolder only ever creates ViewHolder, and position indexes
     * hashtagList directly.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        (holder as ViewHolder).bindData(hashtagList[position], position, context)
    }

    override fun getItemCount(): Int {
        return hashtagList.size
    }

    class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        private var captionTags: String = ""
        /**
         * Kept per holder, not per adapter, so a recycled holder animates again only at a position
         * above the largest it has animated.
         */
        var lastPosition = -1

        fun bindData(repository: TagDetail, position: Int, context: FragmentActivity) {
            try {
                containerView.findViewById<AppCompatTextView>(R.id.caption_hash_subcategoryName).text = repository.tagSubcategoryName
                // Reset because holders are recycled; without it the previous entry's tags would
                // be prepended, e.g. tags ["a","b"] must yield "#a #b " with its trailing space.
                captionTags = ""
                for (i in 0 until repository.tags.size) {
                    captionTags += "#" + repository.tags[i] + " "

                }
                containerView.findViewById<AppCompatTextView>(R.id.hash_tags).text = captionTags

            } catch (e: Exception) {
                e.printStackTrace()
            }
            containerView.findViewById<AppCompatImageView>(R.id.analytics).setOnClickListener { view ->
                val intent = Intent(context, HashtagAnalyticsActivity::class.java)
                intent.putExtra("Hashtags", repository.tags as Serializable)
                context.startActivity(intent)
            }
            // The check is strictly greater, so with a limit of N the copy works while the count
            // is 0 through N, N+1 times, before the dialog appears; only successful copies
            // increment the count.
            containerView.findViewById<AppCompatImageView>(R.id.copy_tags).setOnClickListener { view ->
                if (Constants.SHOW_COPY_REWARDED_AD && Prefs.getInt("captionCopyCount", 0) > Constants.COPY_REWARDED_AD_COUNT) {
                    Config.showFragment(context.supportFragmentManager, InfoDialog.getInstance("copyHashtag", "Limit exhausted", Constants.HASHTAG_COPY_REWARDED_AD_PROMPT_TEXT, "") as Fragment, "infoDialog")
                } else {
                    Config.copyString(context, containerView.findViewById<AppCompatTextView>(R.id.hash_tags).text.toString(), "Hashtag copied")
                    Prefs.putInt("captionCopyCount", Prefs.getInt("captionCopyCount", 0) + 1)
                }
            }
            setAnimation(containerView, position)
        }

        private fun setAnimation(containerView: View, position: Int) {
            if (position > lastPosition) {
                // The index passed is the position when the "onAttach" preference is true,
                // otherwise -1.
                ItemAnimation.animate(containerView, if (Prefs.getBoolean("onAttach", false)) position else -1, ItemAnimation.FADE_IN)
                lastPosition = position
            }
        }
    }


}
