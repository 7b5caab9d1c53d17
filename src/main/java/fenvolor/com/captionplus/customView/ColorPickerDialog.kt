/*
 * Builds an AlertDialog around two touch-driven views that share the dialog's hsv array as their
 * only state. Touching either view writes into hsv and calls onColorChanged, which repaints the
 * preview and both views so they all show the same colour. getColor joins hsv with the alpha taken
 * once from initialColor; no touch changes alpha. The dialog is created in init, and show() must
 * be called to display it.
 */
package fenvolor.com.captionplus.customView

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog

/**
 * HSV colour picker: a saturation/brightness square beside a hue strip, and a preview of the
 * colour below them. OK hands the picked colour to the listener; Cancel, Back or a tap outside
 * calls onCancel. The picker starts at initialColor and keeps its alpha.
 */
class ColorPickerDialog(context: Context, initialColor: Int, private val listener: OnColorPickerListener) {

    /**
     * hsv[0] is hue in degrees, hsv[1] saturation and hsv[2] brightness, each 0 to 1; init fills
     * it from initialColor, and only the touch handlers change it afterwards.
     */
    private val hsv = FloatArray(3)
    private val alpha = Color.alpha(initialColor)
    private val preview = View(context)
    private val saturationValueView = SaturationValueView(context)
    private val hueView = HueView(context)
    private val dialog: AlertDialog

    init {
        Color.colorToHSV(initialColor, hsv)
        // Sizes are in dp and are multiplied by density to get pixels, e.g. density 2 gives 32 px
        // of padding and a 480 px square.
        val dp = context.resources.displayMetrics.density
        val padding = (16 * dp).toInt()

        val pickers = LinearLayout(context)
        pickers.orientation = LinearLayout.HORIZONTAL
        pickers.addView(saturationValueView, LinearLayout.LayoutParams((240 * dp).toInt(), (240 * dp).toInt()))
        val hueParams = LinearLayout.LayoutParams((32 * dp).toInt(), (240 * dp).toInt())
        hueParams.leftMargin = padding
        pickers.addView(hueView, hueParams)

        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        // Bottom padding is zero because the dialog's button row follows the content.
        content.setPadding(padding, padding, padding, 0)
        content.addView(pickers)
        val previewParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (40 * dp).toInt())
        previewParams.topMargin = padding
        content.addView(preview, previewParams)
        // Set before any touch so the preview starts at initialColor, alpha included.
        preview.setBackgroundColor(getColor())

        dialog = AlertDialog.Builder(context)
            .setView(content)
            .setPositiveButton(android.R.string.ok) { _, _ -> listener.onOk(this, getColor()) }
            .setNegativeButton(android.R.string.cancel) { _, _ -> listener.onCancel(this) }
            .setOnCancelListener { listener.onCancel(this) }
            .create()
    }

    fun show() {
        dialog.show()
    }

    private fun getColor(): Int {
        // For example, initialColor 0x80FF0000 gives alpha 128 and hsv (0, 1, 1), so this returns
        // 0x80FF0000 again.
        return Color.HSVToColor(alpha, hsv)
    }

    /**
     * Runs on every touch event; invalidate only schedules the redraw.
     */
    private fun onColorChanged() {
        preview.setBackgroundColor(getColor())
        saturationValueView.invalidate()
        hueView.invalidate()
    }

    interface OnColorPickerListener {
        fun onOk(dialog: ColorPickerDialog, color: Int)
        fun onCancel(dialog: ColorPickerDialog)
    }

    /**
     * Saturation grows from left to right and brightness from bottom to top, for the current hue.
     */
    private inner class SaturationValueView(context: Context) : View(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val markerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = 3 * context.resources.displayMetrics.density
            color = Color.WHITE
        }

        override fun onDraw(canvas: Canvas) {
            val w = width.toFloat()
            val h = height.toFloat()
            val pureHue = Color.HSVToColor(floatArrayOf(hsv[0], 1f, 1f))
            // White on the left to full hue on the right; the next gradient darkens this toward
            // black at the bottom, so the top-left is white, the top-right is the pure hue and the
            // bottom row is black.
            paint.shader = LinearGradient(0f, 0f, w, 0f, Color.WHITE, pureHue, Shader.TileMode.CLAMP)
            canvas.drawRect(0f, 0f, w, h, paint)
            paint.shader = LinearGradient(0f, 0f, 0f, h, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP)
            canvas.drawRect(0f, 0f, w, h, paint)
            // For saturation 0.5 and brightness 0.25 on a 240 px square, the marker sits at (120,
            // 180).
            canvas.drawCircle(hsv[1] * w, (1 - hsv[2]) * h, 8 * resources.displayMetrics.density, markerPaint)
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            // Keeps a scrolling parent from taking over the drag.
            parent.requestDisallowInterceptTouchEvent(true)
            // Clamping keeps a finger dragged past an edge at that edge, e.g. x = -10 gives
            // saturation 0.
            hsv[1] = (event.x / width).coerceIn(0f, 1f)
            hsv[2] = 1 - (event.y / height).coerceIn(0f, 1f)
            onColorChanged()
            return true
        }
    }

    /**
     * Hue runs from 0 at the top to 360 at the bottom.
     */
    private inner class HueView(context: Context) : View(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val markerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = 3 * context.resources.displayMetrics.density
            color = Color.WHITE
        }
        /**
         * Stops at 0, 60, ..., 300 and 360 % 360 = 0, so the strip is red at both ends.
         */
        private val hueColors = IntArray(7) { Color.HSVToColor(floatArrayOf(it * 60f % 360f, 1f, 1f)) }

        override fun onDraw(canvas: Canvas) {
            val w = width.toFloat()
            val h = height.toFloat()
            // With null positions, the seven stops are spaced evenly, one every sixth of the
            // height.
            paint.shader = LinearGradient(0f, 0f, 0f, h, hueColors, null, Shader.TileMode.CLAMP)
            canvas.drawRect(0f, 0f, w, h, paint)
            // For example, hue 180 on a 240 px strip puts the line at y = 120.
            val y = hsv[0] / 360f * h
            canvas.drawLine(0f, y, w, y, markerPaint)
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            parent.requestDisallowInterceptTouchEvent(true)
            // 360 is the same hue as 0, so the bottom edge stays just below it.
            hsv[0] = (event.y / height * 360f).coerceIn(0f, 359.9f)
            onColorChanged()
            return true
        }
    }
}
