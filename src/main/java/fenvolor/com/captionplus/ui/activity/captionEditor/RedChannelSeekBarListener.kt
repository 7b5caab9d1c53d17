/*
 * Red counterpart of the channel listeners; it reacts only to progress changes and leaves touch
 * start and stop unused.
 */
package fenvolor.com.captionplus.ui.activity.captionEditor

import android.graphics.Color
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar

class RedChannelSeekBarListener(
    private val txtRed: TextView,
    private val viewResult: View,
    private val seekBarRed: AppCompatSeekBar,
    private val seekBarGreen: AppCompatSeekBar,
    private val seekBarBlue: AppCompatSeekBar
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        txtRed.text = "" + progress
        // Combining the three bars' current values means the preview always matches all bars after
        // any one moves; Color.rgb makes the result fully opaque.
        viewResult.setBackgroundColor(Color.rgb(
            seekBarRed.progress,
            seekBarGreen.progress,
            seekBarBlue.progress
        ))
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
