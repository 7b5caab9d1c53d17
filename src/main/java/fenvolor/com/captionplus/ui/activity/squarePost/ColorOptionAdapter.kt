/*
 * Shows each colour int of a list as a tappable card in a RecyclerView, and tapping a card paints
 * the given layout's background with that colour. The list is read by position both on bind and on
 * click.
 */
package fenvolor.com.captionplus.ui.activity.squarePost

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import fenvolor.com.captionplus.R

class ColorOptionAdapter(private val imageBg: RelativeLayout, private val list : List<Int>, private val activity: Activity): RecyclerView.Adapter<ColorOptionAdapter.ViewHolder>(){

    override fun onCreateViewHolder(viewGroup: ViewGroup, p1: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(activity)
                .inflate(R.layout.layout_color_option, viewGroup, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, pos: Int) {
        holder.colorView.setCardBackgroundColor(list[pos])
        // The click reads list[pos] when tapped, using the position captured at bind time rather
        // than the holder's current adapter position.
        holder.colorView.setOnClickListener {
            imageBg.setBackgroundColor(list[pos])
        }
    }

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        var colorView: CardView = itemView.findViewById(R.id.colorView)
    }
}
