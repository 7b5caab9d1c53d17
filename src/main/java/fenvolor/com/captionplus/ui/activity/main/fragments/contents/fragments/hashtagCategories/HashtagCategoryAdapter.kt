/*
 * Shows each hashtag category as a grid cell with a blurred image, a "#"-prefixed name and an
 * optional contributor badge, and opens a detail screen when the cell is tapped. The adapter
 * passes each item and the hosting activity to ViewHolder.bindData, which fills the views and
 * installs the click listener. On a tap, the listener starts HashtagActivity with the category as
 * an extra. It then raises that category's click count in the local database and logs an analytics
 * event.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.contents.fragments.hashtagCategories

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.os.Build
import android.util.Log
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.layout_hashtag_category.view.*

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.firebase.FirebaseAnalyticsHelper
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.model.HashtagCategory
import fenvolor.com.captionplus.ui.activity.hashtag.HashtagActivity

class HashtagCategoryAdapter(private val categoryList: List<HashtagCategory>,
                             private val fragmentActivity: FragmentActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = categoryList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_hashtag_category, parent, false))
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only ever creates this ViewHolder type, so this check always passes
        // for holders made by this adapter.
        if (holder is ViewHolder)
            holder.bindData(categoryList[position], fragmentActivity)
    }

    class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bindData(repository: HashtagCategory, context: FragmentActivity) {
            val imageView: ImageView = containerView.findViewById(R.id.hash_categoryImage)
            containerView.hash_categoryName.text = "#${repository.hashcatName}"
            Log.d("imageTag","img: ${repository.hashdefaultImg}")
            ImageLoadingHelper.loadImageWithBlurEffect(imageView, repository.hashdefaultImg, context)

            // Any contributor other than these two exact values gets the sponsor badge, and
            // hashcatContributor is then loaded as an image source into sponsorImage.
            if (repository.hashcatContributor != "CaptionPlus" && repository.hashcatContributor != "editor") {
                containerView.sponsorTag.visibility = View.VISIBLE
                ImageLoadingHelper.urlToImageView(containerView.sponsorImage, repository.hashcatContributor, context)
            }else{
                // Holders are recycled, so the badge has to be hidden here. Otherwise a cell last
                // bound to a sponsored item would keep showing it.
                containerView.sponsorTag.visibility = View.GONE
            }

            containerView.setOnClickListener {
                val intent = Intent(context, HashtagActivity::class.java)
                // Intent extras only accept Serializable or Parcelable values, so HashtagCategory
                // must be one of these for this line to compile.
                intent.putExtra("category", repository)
                // Each pair links a view in this cell to a transition name. The opened screen must
                // use the same name for the shared-element animation to connect.
                val p1 = Pair.create<View, String>(containerView.hash_categoryName, "imageTransition")
                val p2 = Pair.create<View, String>(containerView.sponsorImage, "sponsorTransition")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The cast holds because FragmentActivity is an Activity subclass.
                    context.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation((context as Activity), p1, p2).toBundle())

                } else {
                    context.startActivity(intent)
                }
                // The count update and the analytics log run on every tap, after the new activity
                // has been started. Rows are matched by hashcatId.
                AppDataBase.getAppDatabase(context).captionDao().updateHashtagClickCount(repository.hashcatId)
                FirebaseAnalyticsHelper.logEvent(repository.hashcatName, repository.hashcatName, "HashTagCategory", context)
            }
        }

    }

}
