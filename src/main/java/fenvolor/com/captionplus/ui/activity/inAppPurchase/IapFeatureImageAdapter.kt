/*
 * Shows plan features through a ListAdapter, so each new list is diffed against the current one on
 * a background thread and only changed tiles are rebound. swapData is the entry point, FeatureDC
 * decides what counts as a change, and ViewHolder.bind fills a tile from one item.
 */
package fenvolor.com.captionplus.ui.activity.inAppPurchase

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.model.CustomisedGenreList

/**
 * The strip of plan features: each tile shows the feature's picture (thumbnail) under its name
 * (mainImg).
 */
class IapFeatureImageAdapter(private val activity: Activity) :
    ListAdapter<CustomisedGenreList, IapFeatureImageAdapter.ViewHolder>(FeatureDC()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_iap_feature_image, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * The copy matters: ListAdapter ignores a list it already holds, so a caller that edits and
     * resubmits its own list would see no update.
     */
    fun swapData(data: List<CustomisedGenreList>) {
        submitList(data.toMutableList())
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: CustomisedGenreList) {
            itemView.findViewById<TextView>(R.id.featureName).text = item.mainImg
            ImageLoadingHelper.urlToImageView(itemView.findViewById(R.id.featureImage), item.thumbnail, activity)
        }
    }

    /**
     * A feature is known by its name; its picture is the content.
     */
    private class FeatureDC : DiffUtil.ItemCallback<CustomisedGenreList>() {
        /**
         * Example: same mainImg with a new thumbnail counts as one item whose content changed, so
         * the tile is rebound in place instead of removed and reinserted.
         */
        override fun areItemsTheSame(oldItem: CustomisedGenreList, newItem: CustomisedGenreList): Boolean {
            return oldItem.mainImg == newItem.mainImg
        }

        override fun areContentsTheSame(oldItem: CustomisedGenreList, newItem: CustomisedGenreList): Boolean {
            return oldItem.thumbnail == newItem.thumbnail
        }
    }
}
