/*
 * Binds each story idea to a card with a caption, a blurred image and a copy action. The list
 * passed in is read directly for the count and each item, so the owner must notify this adapter
 * after changing it. Tapping the image opens StoryIdeasFullActivity with the card's position under
 * "pos". Every view holder is created from one layout, so the view type is ignored.
 */
package fenvolor.com.captionplus.ui.activity.storyIdeas

import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.layout_story_ideas.view.*
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.model.StoryIdeas
import fenvolor.com.captionplus.ui.activity.storyIdeasFull.StoryIdeasFullActivity
import fenvolor.com.captionplus.utils.Config

class StoryIdeasAdapter(private val context: Context, private val storyIdeas: List<StoryIdeas>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_story_ideas, parent, false))
    }

    override fun getItemCount(): Int {
        return storyIdeas.size
    }

    /**
     * The cast holds because onCreateViewHolder only ever creates this ViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).bind(storyIdeas[position], context)
    }

    class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bind(repository: StoryIdeas, context: Context) {
            containerView.storyCaptionTxt.text = repository.storyCaption
            // Scale type and padding are set on every bind, since recycled holders reuse the same
            // ImageView.
            containerView.storyImg.scaleType = ImageView.ScaleType.CENTER_CROP
            containerView.storyImg.setPadding(0, 0, 0, 0)
            ImageLoadingHelper.loadImageWithBlurEffect(containerView.storyImg, repository.image, context)

            // clipToOutline exists only from Lollipop on, so older devices skip the clipping.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                containerView.storyImg.clipToOutline = true
            }

            // Copies the raw caption text of this item, with the given message as feedback.
            containerView.copy_txt.setOnClickListener {
                Config.copyString(context, repository.storyCaption, "Copied to clipboard")
            }

            containerView.storyImg.setOnClickListener {
                val intent = Intent(context, StoryIdeasFullActivity::class.java)
                // adapterPosition is read at tap time, not bind time, so it gives the holder's
                // current position even if items moved since binding.
                intent.putExtra("pos", adapterPosition)
                context.startActivity(intent)
            }
        }


    }


}
