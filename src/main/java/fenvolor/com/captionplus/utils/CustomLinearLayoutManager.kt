package fenvolor.com.captionplus.utils

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * For the featured strip that scrolls by itself while its list is rotated: predictive item
 * animations are off, so a rotation landing mid-scroll does not lay out stale positions.
 */
class CustomLinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    override fun supportsPredictiveItemAnimations(): Boolean = false
}
