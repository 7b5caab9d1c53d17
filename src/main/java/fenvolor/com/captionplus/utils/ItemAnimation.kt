package fenvolor.com.captionplus.utils

import android.view.View

/**
 * Entry animations for list items. A position of -1 animates the item at once; a real position
 * staggers the start, so items shown together come in one after another.
 */
object ItemAnimation {
    const val BOTTOM_UP = 1
    const val FADE_IN = 5

    private const val DURATION = 150L
    private const val BOTTOM_UP_DISTANCE = 500f

    fun animate(view: View, position: Int, type: Int) {
        val delay = if (position == -1) 0L else (position + 1) * DURATION
        when (type) {
            BOTTOM_UP -> {
                view.translationY = BOTTOM_UP_DISTANCE
                view.alpha = 0f
                view.animate().translationY(0f).alpha(1f).setStartDelay(delay).setDuration(DURATION * 2).start()
            }
            FADE_IN -> {
                view.alpha = 0f
                view.animate().alpha(1f).setStartDelay(delay).setDuration(DURATION * 2).start()
            }
        }
    }
}
