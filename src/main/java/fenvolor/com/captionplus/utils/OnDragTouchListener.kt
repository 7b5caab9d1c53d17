package fenvolor.com.captionplus.utils

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * Lets the user drag view with a finger, keeping it inside parent's bounds. The view stays where
 * it is dropped.
 */
class OnDragTouchListener(private val view: View, private val parent: View) : View.OnTouchListener {
    private var dX = 0f
    private var dY = 0f

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                dX = view.x - event.rawX
                dY = view.y - event.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                view.x = (event.rawX + dX).coerceIn(0f, (parent.width - view.width).coerceAtLeast(0).toFloat())
                view.y = (event.rawY + dY).coerceIn(0f, (parent.height - view.height).coerceAtLeast(0).toFloat())
            }
        }
        return true
    }
}
