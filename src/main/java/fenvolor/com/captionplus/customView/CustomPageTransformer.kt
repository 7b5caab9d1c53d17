package fenvolor.com.captionplus.customView

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

/**
 * Zoom-out paging: pages shrink to MIN_SCALE and fade to MIN_ALPHA as they move off centre.
 */
class CustomPageTransformer : ViewPager.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        if (position < -1 || position > 1) {
            // Off screen on either side.
            page.alpha = 0f
        } else {
            val scale = maxOf(MIN_SCALE, 1 - abs(position))
            page.scaleX = scale
            page.scaleY = scale
            page.alpha = MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA)
        }
    }

    companion object {
        private const val MIN_SCALE = 0.85f
        private const val MIN_ALPHA = 0.5f
    }
}
