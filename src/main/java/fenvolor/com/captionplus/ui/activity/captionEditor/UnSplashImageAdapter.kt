package fenvolor.com.captionplus.ui.activity.captionEditor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.model.CustomisedGenreList

/**
 * Background pictures for the caption card. The first tile is the "Gallery" entry, which opens
 * the phone's image picker; any other tile puts its full image (mainImg) behind the caption.
 */
class UnSplashImageAdapter(
    private val context: CaptionEditorActivity,
    private val captionBg: ImageView,
    private val images: ArrayList<CustomisedGenreList>
) : RecyclerView.Adapter<UnSplashImageAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_unsplash_image, parent, false))
    }

    override fun getItemCount(): Int {
        return images.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val image = images[position]
        val imageView = holder.itemView.findViewById<ImageView>(R.id.unSplashImage)
        val galleryLabel = holder.itemView.findViewById<TextView>(R.id.unSplashGallery)
        // CustomDialogs always puts the Gallery entry first.
        if (position == 0) {
            galleryLabel.visibility = View.VISIBLE
            galleryLabel.text = image.mainImg
            imageView.setImageDrawable(null)
            holder.itemView.setOnClickListener {
                // Without the permission this asks for it, and a later tap opens the picker.
                if (context.haveReadPermission(context)) {
                    context.selectImageFromPhone()
                }
            }
        } else {
            galleryLabel.visibility = View.GONE
            ImageLoadingHelper.urlToImageView(imageView, image.thumbnail, context)
            holder.itemView.setOnClickListener {
                ImageLoadingHelper.loadImageWithUri(captionBg, image.mainImg, context)
                // Remembered so that the opacity control knows a background is set.
                context.backgroundImageForCaption = image.mainImg
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
