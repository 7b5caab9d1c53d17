/*
 * Shows one caption's text and stats in a bottom sheet, taking the caption from the fragment
 * arguments and formatting each count with NumberFormatter.
 */
package fenvolor.com.captionplus.ui.dialogs.captionStats

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.model.CaptionData
import fenvolor.com.captionplus.utils.NumberFormatter

/**
 * Bottom sheet with the counts the server keeps for a caption: views, copies, shares,
 * favourites and upvotes.
 */
class CaptionStatsDialog : BottomSheetDialogFragment() {

    /**
     * requireArguments throws when there are no arguments, so the dialog has to be built through
     * getInstance.
     */
    companion object {

        // The caption travels as a Serializable under the "caption" key, which onViewCreated
        // reads back.
        fun getInstance(caption: CaptionData): CaptionStatsDialog {
            val dialog = CaptionStatsDialog()
            val args = Bundle()
            args.putSerializable("caption", caption)
            dialog.arguments = args
            return dialog
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false; the dialog fragment attaches the returned view itself.
        return inflater.inflate(R.layout.dialog_caption_stats, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reading from the arguments, not a field, keeps the caption available when the system
        // recreates the dialog.
        val caption = requireArguments().getSerializable("caption") as CaptionData
        view.findViewById<TextView>(R.id.statsCaption).text = caption.caption
        // views and shares go through toLong before formatting, while copies, favourites and
        // upvote are passed straight to formatNumber.
        view.findViewById<TextView>(R.id.statsViews).text = NumberFormatter.formatNumber(caption.views.toLong())
        view.findViewById<TextView>(R.id.statsCopies).text = NumberFormatter.formatNumber(caption.copies)
        view.findViewById<TextView>(R.id.statsShares).text = NumberFormatter.formatNumber(caption.shares.toLong())
        view.findViewById<TextView>(R.id.statsFavourites).text = NumberFormatter.formatNumber(caption.favourites)
        view.findViewById<TextView>(R.id.statsUpvotes).text = NumberFormatter.formatNumber(caption.upvote)
    }
}
