/*
 * Fills a grid of caption categories in which the first cell is an upload card. Every other cell
 * shows one category's name and blurred image, plus a sponsor badge when the contributor is not
 * the editor. The fragment supplies the list with a placeholder at index 0, so the adapter
 * position, not the item, decides which look applies. Holders are recycled between the two cases,
 * so each bind resets the margin and text size that the upload card changes. Tapping a cell either
 * posts a sticky event for the upload card or opens the caption screen for that category and
 * records the click.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.contents.fragments.captionCategories

import android.content.Intent
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.layout_caption_category.view.*

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.firebase.FirebaseAnalyticsHelper
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.model.CaptionCategory
import fenvolor.com.captionplus.model.OnCategoryUploadCardClicked
import fenvolor.com.captionplus.ui.activity.caption.CaptionActivity

import org.greenrobot.eventbus.EventBus

/**
 * The list is held as given. Item 0 is expected to be a placeholder, because binding at position 0
 * ignores its fields for display.
 */
class CaptionCategoryAdapter(
    private val categoryList: List<CaptionCategory>,
    private val fragmentActivity: FragmentActivity
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    override fun getItemCount(): Int {
        return categoryList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.layout_caption_category,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder)
            holder.bindData(categoryList[position], fragmentActivity)
    }

    class ViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

        /**
         * Captured once from the freshly inflated layout, before any bind alters it, so later
         * binds of a recycled holder can restore the layout's own values.
         */
        private val defaultTopMargin =
            (containerView.caption_categoryName.layoutParams as FrameLayout.LayoutParams).topMargin
        /**
         * TextView.textSize is in pixels, which is why the restore below uses COMPLEX_UNIT_PX.
         */
        private val defaultTextSizePx = containerView.caption_categoryName.textSize

        fun bindData(repository: CaptionCategory, fragmentActivity: FragmentActivity) {
            // The first cell is the "upload picture" card
            if (adapterPosition == 0) {
                val params = containerView.caption_categoryName.layoutParams as FrameLayout.LayoutParams
                // Layout params are in raw pixels, so the name sits 65 px from the top on every
                // screen density.
                params.topMargin = 65
                containerView.caption_categoryName.layoutParams = params

                containerView.caption_categoryName.text = "Upload picture to\n get caption"
                // The single-argument setter reads 17 as scaled pixels, unlike the pixel-based
                // restore in the other branch.
                containerView.caption_categoryName.textSize = 17F
                containerView.sponsorTag.visibility = View.GONE

                // The upload card always shows the same fixed image URL, whatever the placeholder
                // item holds.
                ImageLoadingHelper.loadImageWithBlurEffect(
                    containerView.caption_categoryImage,
                    "https://images.example/homepage_suggestion.png",
                    fragmentActivity
                )
            } else {
                // Undoes the upload card's margin and text size in case this holder last showed
                // position 0.
                val params = containerView.caption_categoryName.layoutParams as FrameLayout.LayoutParams
                params.topMargin = defaultTopMargin
                containerView.caption_categoryName.layoutParams = params
                containerView.caption_categoryName.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSizePx)

                containerView.caption_categoryName.text = repository.catName.capitalize()
                ImageLoadingHelper.loadImageWithBlurEffect(
                    containerView.caption_categoryImage,
                    repository.defaultImgApp,
                    fragmentActivity
                )

                // Any contributor other than the literal "editor" counts as a sponsor, and its
                // value is loaded as the badge image source.
                if (repository.catContributor != "editor") {
                    containerView.sponsorTag.visibility = View.VISIBLE
                    ImageLoadingHelper.urlToImageView(
                        containerView.caption_sponsorImage,
                        repository.catContributor,
                        fragmentActivity
                    )
                } else
                    containerView.sponsorTag.visibility = View.GONE
            }
            // Each bind replaces the previous listener with one that captures this bind's
            // category. adapterPosition is read when the tap happens, not when the cell is bound.
            containerView.findViewById<FrameLayout>(R.id.background).setOnClickListener {

                if (adapterPosition == 0)
                    // Sticky posting keeps the event stored, so a subscriber that registers after
                    // the tap still receives it.
                    EventBus.getDefault().postSticky(OnCategoryUploadCardClicked(true))
                else {
                    fragmentActivity.apply {
                        // The category travels in the "category" extra, so the caption screen has
                        // to read it under that key.
                        startActivity(
                            Intent(this, CaptionActivity::class.java)
                                .putExtra("category", repository)
                        )
                        // The click is counted locally by catId and then logged with catName as both
                        // of the first two arguments.
                        AppDataBase.getAppDatabase(this).captionDao().updateClickCount(repository.catId)
                        FirebaseAnalyticsHelper.logEvent(
                            repository.catName,
                            repository.catName,
                            "CaptionCategory",
                            this
                        )
                    }
                }
            }
        }
    }
}
