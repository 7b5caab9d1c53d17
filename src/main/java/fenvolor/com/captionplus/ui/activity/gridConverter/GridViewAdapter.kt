/*
 * Shows a list of image URIs as numbered tiles in a RecyclerView; tapping a tile passes its URI to
 * Config.shareImageOnInstagram. Each bind decodes the full image through the activity's content
 * resolver on the calling thread.
 */
package fenvolor.com.captionplus.ui.activity.gridConverter

import android.graphics.BitmapFactory
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.extensions.LayoutContainer

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.utils.Config

class GridViewAdapter(
    private val imageList: ArrayList<Uri>,
    private val activity: FragmentActivity
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    class ViewHolder(
        override val containerView: View
    ) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {

        val imageView = itemView.findViewById<ImageView>(R.id.imageView)
        val posTxt = itemView.findViewById<TextView>(R.id.posTxt)


        fun bindData(
            repository: Uri,
            activity: FragmentActivity
        ) {
            // The stream is closed right after decoding. decodeStream returns null for data it
            // cannot decode, and setImageBitmap(null) then leaves the tile empty.
            val inputStream2 = activity.contentResolver.openInputStream(repository)!!
            val bitmap = BitmapFactory.decodeStream(inputStream2)
            inputStream2.close()

            imageView.setImageBitmap(bitmap)
            // The label is 1-based and read at bind time, so the first URI in imageList shows "1".
            posTxt.text = (adapterPosition + 1).toString()
            imageView.setOnClickListener {
                Config.shareImageOnInstagram(activity, repository)
            }
        }
    }

    /**
     * All items share one layout; the view type argument is not used.
     */
    override fun onCreateViewHolder(parent: ViewGroup, p1: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.custom_imageview,
            parent,
            false
        )
        return ViewHolder(itemView)
    }

    override fun getItemCount() = imageList.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        (holder as ViewHolder).bindData(
            imageList[pos],
            activity
        )
    }
}
