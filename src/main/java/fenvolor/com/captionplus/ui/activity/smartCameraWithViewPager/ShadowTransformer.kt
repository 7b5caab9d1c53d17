package fenvolor.com.captionplus.ui.activity.smartCameraWithViewPager

import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager

/**
 * Raises the card in the middle of the pager: while pages scroll, the card leaving the centre
 * sinks to the base elevation and the one arriving rises to MAX_ELEVATION_FACTOR times it. With
 * scaling enabled the centre card is also drawn 10% larger.
 */
class ShadowTransformer(private val viewPager: ViewPager, private val adapter: ICardAdapter) :
    ViewPager.OnPageChangeListener, ViewPager.PageTransformer {

    private var lastOffset = 0f
    private var scalingEnabled = false

    init {
        viewPager.addOnPageChangeListener(this)
    }

    fun enableScaling(enable: Boolean) {
        if (scalingEnabled != enable) {
            val currentCard: View? = adapter.getCardViewAt(viewPager.currentItem)
            val scale = if (enable) 1 + SCALE_EXTRA else 1f
            currentCard?.animate()?.scaleX(scale)?.scaleY(scale)
        }
        scalingEnabled = enable
    }

    override fun transformPage(page: View, position: Float) {}

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // When scrolling back, position is already the page being reached, so the roles swap.
        val goingLeft = lastOffset > positionOffset
        val currentPosition = if (goingLeft) position + 1 else position
        val nextPosition = if (goingLeft) position else position + 1
        val offset = if (goingLeft) 1 - positionOffset else positionOffset
        lastOffset = positionOffset

        // Over-scroll at either end reports a position with no next card.
        if (nextPosition > adapter.getCardCount() - 1 || currentPosition > adapter.getCardCount() - 1) {
            return
        }
        val baseElevation = adapter.getBaseElevation()
        val maxExtra = baseElevation * (ICardAdapter.MAX_ELEVATION_FACTOR - 1)

        val currentCard: View? = adapter.getCardViewAt(currentPosition)
        if (currentCard != null) {
            if (scalingEnabled) {
                currentCard.scaleX = 1 + SCALE_EXTRA * (1 - offset)
                currentCard.scaleY = 1 + SCALE_EXTRA * (1 - offset)
            }
            setElevation(currentCard, baseElevation + maxExtra * (1 - offset))
        }
        val nextCard: View? = adapter.getCardViewAt(nextPosition)
        if (nextCard != null) {
            if (scalingEnabled) {
                nextCard.scaleX = 1 + SCALE_EXTRA * offset
                nextCard.scaleY = 1 + SCALE_EXTRA * offset
            }
            setElevation(nextCard, baseElevation + maxExtra * offset)
        }
    }

    override fun onPageSelected(position: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}

    /**
     * The page is either the CardView itself or a frame holding it as its first child.
     */
    private fun setElevation(page: View, elevation: Float) {
        val cardView = page as? CardView ?: (page as? ViewGroup)?.getChildAt(0) as? CardView
        if (cardView != null) cardView.cardElevation = elevation else ViewCompat.setElevation(page, elevation)
    }

    companion object {
        private const val SCALE_EXTRA = 0.1f
    }
}
