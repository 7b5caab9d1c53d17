/*
 * Gives a caller a card adapter's base elevation, card count and the card view at a position.
 */
package fenvolor.com.captionplus.ui.activity.smartCameraWithViewPager

import android.view.View

interface ICardAdapter {

    companion object {
        const val MAX_ELEVATION_FACTOR = 8
    }

    fun getBaseElevation(): Float

    fun getCardCount(): Int

    fun getCardViewAt(position: Int): View?

}
