/*
 * Shows one row per font resource ID, each row drawn in its own font, and tapping a row sets that
 * font on the caption text view and clears the activity's mBoldClicked flag.
 */
package fenvolor.com.captionplus.ui.activity.captionEditor

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import fenvolor.com.captionplus.R

class FontFamilyOptionAdapter(
        private val activity: CaptionEditorActivity,
        private val caption_dec: TextView,
        private val fontList: List<Int>
) : RecyclerView.Adapter<FontFamilyOptionAdapter.ViewHolder>() {
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.layout_font_option,
                viewGroup, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return fontList.size
    }


    /**
     * The row's label is drawn in the font it offers, so the list works as a preview.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.fontTxtView.typeface = ResourcesCompat.getFont(activity, fontList[position])
        // The listener keeps the position from this bind, so it applies the font this row was
        // bound with.
        holder.fontView.setOnClickListener { view ->
            caption_dec
                    .typeface = ResourcesCompat.getFont(activity, fontList[position])
            // Setting the typeface replaces whatever typeface the caption held, and the flag is
            // reset alongside it.
            activity.mBoldClicked = false
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var fontView: CardView = itemView.findViewById(R.id.fontView)
        var fontTxtView: TextView = itemView.findViewById(R.id.fontTxtView)
    }
}
