package fenvolor.com.captionplus.ui.activity.onboarding.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import kotlin.math.abs

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.customView.OnBoadingViewHelper

/**
 * The picture half of the intro: one scene per page of TextPagerAdapter, each registered with
 * sceneTransformer so it animates while the pages scroll.
 */
class ScenePagerAdapter(fm: FragmentManager, private val sceneTransformer: SceneTransformer) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
        val fragment = SceneFragment.newInstance(position)
        sceneTransformer.addSceneChangeListener(fragment)
        return fragment
    }

    override fun getCount(): Int {
        return SCENES.size
    }

    /**
     * A card with a sample of the page's feature and two labels beside it. While its page
     * scrolls, the card trails behind at half speed and the labels run ahead, fading out.
     */
    class SceneFragment : Fragment(), SceneTransformer.SceneChangeListener {

        companion object {
            fun newInstance(position: Int): SceneFragment {
                val fragment = SceneFragment()
                val args = Bundle()
                args.putInt("position", position)
                fragment.arguments = args
                return fragment
            }
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(R.layout.fragment_scene, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            val scene = SCENES[requireArguments().getInt("position")]
            view.findViewById<TextView>(R.id.sceneCardText).text = scene[0]
            view.findViewById<TextView>(R.id.sceneLabelTop).text = scene[1]
            view.findViewById<TextView>(R.id.sceneLabelBottom).text = scene[2]
        }

        override fun onSceneChanged(page: View, position: Float) {
            val root = view ?: return
            if (page != root) return
            val shift = OnBoadingViewHelper.getDisplaySize(page.context).x * position
            root.findViewById<View>(R.id.sceneCard).translationX = -shift / 2
            val fade = 1 - abs(position).coerceAtMost(1f)
            for (id in intArrayOf(R.id.sceneLabelTop, R.id.sceneLabelBottom)) {
                val label = root.findViewById<View>(id)
                label.translationX = shift / 3
                label.alpha = fade
            }
        }
    }

    companion object {
        // Card text, top label and bottom label of each scene, in TextPagerAdapter's page order.
        private val SCENES = arrayOf(
            arrayOf("\"Collect moments, not things.\"", "Copied", "\u2665 2.4K"),
            arrayOf("#sunset #travel #wanderlust #goldenhour", "#trending", "1.2M posts"),
            arrayOf("Story templates\nGrid maker\nSmart camera", "New entry", "Contest winner")
        )
    }
}
