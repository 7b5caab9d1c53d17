/*
 * Hosts the feed screen. It inflates a layout holding a tab strip and a view pager. Once the view
 * exists, it fills the pager with the stories and games pages and binds the tabs to it. Its
 * presenter adds no behaviour, so the fragment does all of this work itself.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.feed

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.mvp.BaseMvpFragment
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Prefs

const val FEATURE_FEED_KEY = "feedFeatureHighlighted"

class FeedFragment : BaseMvpFragment<FeedContract.View, FeedPresenter>(), FeedContract.View {

    override var presenter = FeedPresenter()

    // Fragment Creation
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The last argument is false because the fragment manager attaches the returned view to
        // the container itself.
        return inflater.inflate(R.layout.fragment_feed, container, false)
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The pager is set up here and not in onCreateView, because setUpFeedViewpager reads views
        // through requireView, which throws until onCreateView has returned.
        setUpFeedViewpager()
    }

    // Fragment Settings
    private fun setUpFeedViewpager() {
        val pagerAdapter = FeedPagerAdapter(childFragmentManager)
        // The adapter has to be set before setupWithViewPager, since the tabs take their count and
        // their titles ("Stories", "Games") from it.
        requireView().findViewById<ViewPager>(R.id.viewpager).adapter = pagerAdapter
        requireView().findViewById<TabLayout>(R.id.tabLayout)
            .setupWithViewPager(requireView().findViewById(R.id.viewpager))
        // With only two pages, a limit of 2 keeps both page fragments alive when switching tabs,
        // so neither one is rebuilt.
        requireView().findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = 2
    }

    // Feature Highlight
    private fun highlightFeature() {
        if (!Prefs.getBoolean(FEATURE_FEED_KEY)) {
            Handler().postDelayed({
                try {
                    val mContext = requireContext()
                    val tabLayout = requireView().findViewById<TabLayout>(R.id.tabLayout)
                    val linearLayout = tabLayout.getChildAt(0) as ViewGroup
                    val v1    = linearLayout.getChildAt(1)
                    Config.highlightView(mContext,v1,"\nGames","Play and enjoy amazing and new games everyday here.\n",null)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, 100)
            Prefs.putBoolean(FEATURE_FEED_KEY,true)
        }
    }
}
