/*
 * Turns a list of story designs into grid cells for the design sheet. Each cell loads the design
 * image with a blur effect and gets a shape background built from a transparent color and
 * grey_800. Tapping a cell starts CreateStoryActivity with the design's name, the shared caption
 * and the card item. The dialog supplies the context, the caption and the card item once, and
 * onBindViewHolder passes them into every bind together with the design at that position.
 */
package fenvolor.com.captionplus.ui.dialogs.designTemplates

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.layout_story_design.*
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.model.StoryDesign
import fenvolor.com.captionplus.ui.activity.createStory.CreateStoryActivity
import fenvolor.com.captionplus.ui.activity.smartCameraWithViewPager.CardItem
import fenvolor.com.captionplus.utils.Config

class StoryDesignsAdapter(
    private val designs: List<StoryDesign>, private val context: Context,
    private val caption: String?, private val cardItem: CardItem?): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        /**
         * Each cell receives the same caption and card item, so only the design itself changes
         * from one position to the next.
         */
        fun bind(design: StoryDesign, context: Context, caption: String?, cardItem: CardItem?) {
            designImg.setPadding(2, 2, 2, 2)
            ImageLoadingHelper.loadImageWithBlurEffect(designImg, design.image, context)
            Config.setShapeBackground(designImg, android.R.color.transparent, ContextCompat.getColor(context, R.color.grey_800), 2, 0)
            // The listener is replaced on every bind, so a recycled cell starts the design it
            // currently shows.
            containerView.setOnClickListener {
                val intent = Intent(context, CreateStoryActivity::class.java)
                intent.putExtra("design", design.name)
                intent.putExtra("captionText", caption)
                // The card item may be null when the dialog was opened without one, and it is put
                // into the intent as it is.
                intent.putExtra("cardItem", cardItem)
                context.startActivity(intent)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_story_design, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return designs.size
    }

    /**
     * This cast always holds because onCreateViewHolder only creates this ViewHolder type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).bind(designs[position], context, caption, cardItem)
    }

}
