/*
 * Applies a color chosen in the picker dialog to one part of the caption editor, chosen by
 * matching the stored key string against three of the activity's own string fields.
 */
package fenvolor.com.captionplus.ui.activity.captionEditor

import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.customView.ColorPickerDialog

class CaptionEditorColorPickerListener(
    private val colorValue: String,
    private val activity: CaptionEditorActivity
) : ColorPickerDialog.OnColorPickerListener {
    override fun onOk(dialog: ColorPickerDialog, color: Int) {
        // The first field equal to colorValue wins; if none match, the chosen color is dropped and
        // nothing changes.
        when (colorValue) {
            activity.colorBackground -> {
                activity.findViewById<CardView>(R.id.cardLayout).setBackgroundColor(color)
                activity.colorForPicker = color
            }
            activity.colorText -> {
                activity.findViewById<AppCompatTextView>(R.id.caption_desc).setTextColor(color)
                activity.colorForText = color
            }
            activity.colorContributorText -> {
                activity.findViewById<AppCompatTextView>(R.id.contributorName).setTextColor(color)
                activity.colorForContributorText = color
            }
        }
    }

    /**
     * Cancelling leaves views and stored colors unchanged.
     */
    override fun onCancel(dialog: ColorPickerDialog) {}
}
