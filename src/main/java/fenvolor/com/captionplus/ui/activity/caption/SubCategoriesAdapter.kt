/*
 * Shows subcategory chips in a RecyclerView, styled by the filters currently applied. The adapter
 * passes each SubcategoryData, the activity and the applied filter list to ViewHolder.bindData,
 * which sets the label and style and attaches a click listener. A chip is highlighted (white text
 * on bg_round_primary) when an applied "sub_category_name" filter matches its name. When no
 * subcategory filter is applied, only the first chip, labelled "All", is highlighted. Clicks log
 * an analytics event and post a sticky AppliedFilters event on the default EventBus, so whoever
 * subscribes updates the filters.
 */
package fenvolor.com.captionplus.ui.activity.caption

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.firebase.FirebaseAnalyticsHelper
import fenvolor.com.captionplus.model.AppliedFilters
import fenvolor.com.captionplus.model.SubcategoryData

import org.greenrobot.eventbus.EventBus

class SubCategoriesAdapter(
    private val categoryList: List<SubcategoryData>,
    private val context: Activity,
    private val appliedFilters: List<AppliedFilters>
) : RecyclerView.Adapter<SubCategoriesAdapter.ViewHolder>() {

    class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        /**
         * Reads adapterPosition to decide the label, the highlight when no subcategory filter
         * exists, and the event type on click. Styling is reset on every bind because recycled
         * views keep the previous row's colours.
         */
        fun bindData(repository: SubcategoryData, context: Activity, appliedFilters: List<AppliedFilters>) {
            // The first item stands for all subcategories
            if (adapterPosition == 0)
                // The label at position 0 is always "All", whatever subcatName the item holds.
                itemView.findViewById<AppCompatTextView>(R.id.caption_subcategoryName).text = "all".capitalize()
            else
                itemView.findViewById<AppCompatTextView>(R.id.caption_subcategoryName).text = repository.subcatName.capitalize()

            // newList is used only to test whether any subcategory filter is applied; the loop
            // below scans the full list again.
            val newList = appliedFilters.filter { it.filterKey == "sub_category_name" }
            if (newList.isNotEmpty()) {
                // Each matching filter overwrites the style set by the one before it, so the last
                // subcategory filter decides the result. For example, with filters [Love, Funny],
                // the Love chip is first highlighted and then outlined.
                for (j in appliedFilters.indices) {
                    if (appliedFilters[j].filterKey == "sub_category_name") {
                        // The "All" chip also compares its own subcatName here, so while a
                        // subcategory filter is applied it is highlighted only if that name
                        // matches the filter value.
                        if (repository.subcatName == appliedFilters[j].filterValue) {
                            itemView.findViewById<AppCompatTextView>(R.id.caption_subcategoryName).setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.white
                                )
                            )
                            itemView.findViewById<AppCompatTextView>(R.id.caption_subcategoryName).background =
                                ContextCompat.getDrawable(
                                    context,
                                    R.drawable.bg_round_primary
                                )
                        } else {
                            itemView.findViewById<AppCompatTextView>(R.id.caption_subcategoryName).setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.colorPrimary
                                )
                            )
                            itemView.findViewById<AppCompatTextView>(R.id.caption_subcategoryName).background =
                                ContextCompat.getDrawable(
                                    context,
                                    R.drawable.bg_border_primary
                                )
                        }
                    }
                }
            } else {
                // With no subcategory filter applied, only position 0 is highlighted.
                if (adapterPosition == 0) {
                    itemView.findViewById<AppCompatTextView>(R.id.caption_subcategoryName).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.white
                        )
                    )
                    itemView.findViewById<AppCompatTextView>(R.id.caption_subcategoryName).background =
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.bg_round_primary
                        )
                } else {
                    itemView.findViewById<AppCompatTextView>(R.id.caption_subcategoryName).setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorPrimary
                        )
                    )
                    itemView.findViewById<AppCompatTextView>(R.id.caption_subcategoryName).background =
                        ContextCompat.getDrawable(
                            context,
                            R.drawable.bg_border_primary
                        )
                }
            }

            // The listener is replaced on each bind. adapterPosition is read when the click
            // happens, so it reflects the row's current position.
            itemView.setOnClickListener {
                FirebaseAnalyticsHelper.logEvent(
                    "caption_author_" + repository.subcatName,
                    repository.subcatName,
                    "CaptionSubCategory",
                    context
                )
                // Position 0 posts "Remove" with its own subcatName and the other positions post
                // "Add". Because the event is sticky, a subscriber that registers later still
                // receives the latest one.
                if (adapterPosition == 0) {
                    EventBus.getDefault().postSticky(
                        AppliedFilters(
                            "sub_category_name",
                            repository.subcatName,
                            repository.subcatName,
                            "Remove"
                        )
                    )
                } else
                    EventBus.getDefault().postSticky(
                        AppliedFilters(
                            "sub_category_name",
                            repository.subcatName,
                            repository.subcatName,
                            "Add"
                        )
                    )
            }
        }
    }

    /**
     * The item count equals the number of SubcategoryData items, and position 0 is one of them.
     */
    override fun getItemCount(): Int {
        return categoryList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_caption_subcategory, parent, false)
        return ViewHolder(view)
    }

    /**
     * The same appliedFilters list is handed to every row, so a change made to it outside this
     * adapter shows up only when rows are re-bound.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(categoryList[position], context, appliedFilters)
    }
}
