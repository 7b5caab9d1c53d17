package fenvolor.com.captionplus.helper

import android.annotation.SuppressLint
import android.graphics.Matrix
import android.graphics.PointF
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.ImageView

/**
 * Pinch to zoom and drag to move the image inside an ImageView, through its image matrix.
 */
class ZoomingHelper {

    @SuppressLint("ClickableViewAccessibility")
    fun enableZooming(imageView: ImageView) {
        val matrix = Matrix()
        val lastTouch = PointF()
        val scaleDetector = ScaleGestureDetector(imageView.context,
            object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                override fun onScale(detector: ScaleGestureDetector): Boolean {
                    matrix.postScale(detector.scaleFactor, detector.scaleFactor, detector.focusX, detector.focusY)
                    imageView.imageMatrix = matrix
                    return true
                }
            })

        imageView.setOnTouchListener { _, event ->
            // The image keeps the placement its scale type gave it until the first touch, and
            // gestures start from there.
            if (imageView.scaleType != ImageView.ScaleType.MATRIX) {
                matrix.set(imageView.imageMatrix)
                imageView.scaleType = ImageView.ScaleType.MATRIX
                imageView.imageMatrix = matrix
            }
            scaleDetector.onTouchEvent(event)
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> lastTouch.set(event.x, event.y)
                MotionEvent.ACTION_POINTER_UP -> {
                    // Dragging goes on with the finger that stays down.
                    val remaining = if (event.actionIndex == 0) 1 else 0
                    lastTouch.set(event.getX(remaining), event.getY(remaining))
                }
                MotionEvent.ACTION_MOVE -> {
                    if (!scaleDetector.isInProgress && event.pointerCount == 1) {
                        matrix.postTranslate(event.x - lastTouch.x, event.y - lastTouch.y)
                        imageView.imageMatrix = matrix
                    }
                    lastTouch.set(event.x, event.y)
                }
            }
            true
        }
    }
}
