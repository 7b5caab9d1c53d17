/*
 * Green counterpart of the channel listeners: on each change it shows the new green value in its
 * label and repaints the preview from the current red, green and blue progress.
 */
package fenvolor.com.captionplus.ui.activity.captionEditor

import android.graphics.Color
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar

class GreenChannelSeekBarListener(
    private val txtGreen: TextView,
    private val viewResult: View,
    private val seekBarRed: AppCompatSeekBar,
    private val seekBarGreen: AppCompatSeekBar,
    private val seekBarBlue: AppCompatSeekBar
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        txtGreen.text = "" + progress
        // The color always combines all three bars, so with red 0 and blue 255, moving green to
        // 100 yields Color.rgb(0, 100, 255).
        viewResult.setBackgroundColor(Color.rgb(
            seekBarRed.progress,
            seekBarGreen.progress,
            seekBarBlue.progress
        ))
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
