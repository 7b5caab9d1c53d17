/*
 * Keeps a color preview in step with the blue bar: each change shows the new value in its label
 * and repaints the preview from all three bars.
 */
package fenvolor.com.captionplus.ui.activity.captionEditor

import android.graphics.Color
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar

class BlueChannelSeekBarListener(
    private val txtBlue: TextView,
    private val viewResult: View,
    private val seekBarRed: AppCompatSeekBar,
    private val seekBarGreen: AppCompatSeekBar,
    private val seekBarBlue: AppCompatSeekBar
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        txtBlue.text = "" + progress
        // Reads every bar rather than only the new progress, so 255, 128, 0 gives 0xFFFF8000;
        // Color.rgb expects each component in 0 to 255.
        viewResult.setBackgroundColor(Color.rgb(
            seekBarRed.progress,
            seekBarGreen.progress,
            seekBarBlue.progress
        ))
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
