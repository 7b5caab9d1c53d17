package fenvolor.com.captionplus.helper

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View

/**
 * A transparent overlay of viewWidth x viewHeight pixels that draws the lines splitting it into
 * numRows x numColumns equal cells, e.g. the tiles of a grid post.
 */
class PixelGridView(context: Context, private val viewWidth: Int, private val viewHeight: Int) : View(context) {

    private var numColumns = 0
    private var numRows = 0
    private val linePaint = Paint().apply {
        color = Color.WHITE
        strokeWidth = 3f
        style = Paint.Style.STROKE
    }

    fun setNumColumns(numColumns: Int) {
        this.numColumns = numColumns
        invalidate()
    }

    fun setNumRows(numRows: Int) {
        this.numRows = numRows
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(viewWidth, viewHeight)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Inner lines only: with 3 columns, lines at 1/3 and 2/3 of the width.
        for (i in 1 until numColumns) {
            val x = width * i / numColumns.toFloat()
            canvas.drawLine(x, 0f, x, height.toFloat(), linePaint)
        }
        for (i in 1 until numRows) {
            val y = height * i / numRows.toFloat()
            canvas.drawLine(0f, y, width.toFloat(), y, linePaint)
        }
    }
}
