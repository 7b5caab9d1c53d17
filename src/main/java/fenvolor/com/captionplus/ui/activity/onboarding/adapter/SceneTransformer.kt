package fenvolor.com.captionplus.ui.activity.onboarding.adapter

import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * Passes every page transform on to the registered scenes; each scene animates its own page.
 */
class SceneTransformer : ViewPager.PageTransformer {

    private val sceneChangeListeners = ArrayList<SceneChangeListener>()

    fun addSceneChangeListener(listener: SceneChangeListener) {
        sceneChangeListeners.add(listener)
    }

    override fun transformPage(page: View, position: Float) {
        for (listener in sceneChangeListeners) {
            listener.onSceneChanged(page, position)
        }
    }

    interface SceneChangeListener {
        /**
         * position is the page's offset from the centre: 0 when centred, -1 one page to the left
         * and 1 one page to the right. Listeners ignore pages other than their own.
         */
        fun onSceneChanged(page: View, position: Float)
    }
}
