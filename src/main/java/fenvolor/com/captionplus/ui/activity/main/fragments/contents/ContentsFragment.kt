package fenvolor.com.captionplus.ui.activity.main.fragments.contents

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.mvp.BaseMvpFragment

/**
 * First tab of the main screen: the Captions, Suggestions and Hashtags pages under a tab strip.
 */
class ContentsFragment : BaseMvpFragment<ContentsContract.View, ContentsPresenter>(), ContentsContract.View {

    override var presenter = ContentsPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_contents, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showViewPager()
    }

    override fun showViewPager() {
        // The child fragment manager ties the pages to this fragment rather than to the activity.
        val viewPager = requireView().findViewById<ViewPager>(R.id.viewpager)
        viewPager.adapter = ContentPagerAdapter(childFragmentManager)
        // The tabs take their labels from the adapter's page titles.
        requireView().findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(viewPager)
        // A limit of 2 keeps all three pages alive, so switching tabs does not recreate them.
        viewPager.offscreenPageLimit = 2
    }
}
