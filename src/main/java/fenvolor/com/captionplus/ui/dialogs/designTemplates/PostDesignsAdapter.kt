/*
 * Turns a list of post designs into grid cells for the design sheet. Each cell loads the design
 * image with a blur effect and gets a shape background built from a transparent color and
 * grey_800. Tapping a cell starts CreatePostActivity with the design's name and the one caption
 * that every cell shares. The dialog supplies the context and the caption, and onBindViewHolder
 * passes them into every bind together with the design at that position.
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
import kotlinx.android.synthetic.main.layout_post_design.*
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.model.PostDesign
import fenvolor.com.captionplus.ui.activity.createPost.CreatePostActivity
import fenvolor.com.captionplus.utils.Config

class PostDesignsAdapter(
    private val designs: List<PostDesign>, private val context: Context,
    private val caption: String?): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Views in the cell are reached through LayoutContainer synthetic lookups on containerView.
     */
    class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bind(design: PostDesign, context: Context, caption: String?) {
            // Sets two pixels of padding on every side of the image before its background is
            // drawn.
            designImg.setPadding(2, 2, 2, 2)
            Config.setShapeBackground(designImg, android.R.color.transparent, ContextCompat.getColor(context, R.color.grey_800), 2, 0)
            ImageLoadingHelper.loadImageWithBlurEffect(designImg, design.image, context)
            // The listener is set again on every bind, so a recycled cell opens the design it
            // shows now rather than an earlier one.
            containerView.setOnClickListener {
                val intent = Intent(context, CreatePostActivity::class.java)
                intent.putExtra("design", design.name)
                intent.putExtra("captionText", caption)
                context.startActivity(intent)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_post_design, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return designs.size
    }

    /**
     * This cast always holds because onCreateViewHolder only returns this ViewHolder type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).bind(designs[position], context, caption)
    }

}
