/*
 * Hosts the two-column hashtag category grid and drives loading through the presenter. Once the
 * view exists, it asks the presenter for categories and registers itself as the swipe-refresh
 * listener. Each pull-to-refresh repeats the same load. Results come back through
 * showHashcategories, which stops the spinner and installs a fresh adapter.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.contents.fragments.hashtagCategories

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import kotlinx.android.synthetic.main.fragment_hashtag_categories.view.*

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.firebase.FirebaseAnalyticsHelper
import fenvolor.com.captionplus.model.HashtagCategory
import fenvolor.com.captionplus.mvp.BaseMvpFragment

class HashtagCategoryFragment : BaseMvpFragment<HashtagCategoryContract.View, HashtagCategoryPresenter>(), HashtagCategoryContract.View, SwipeRefreshLayout.OnRefreshListener {


    override var presenter = HashtagCategoryPresenter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Logged on every view inflation, including after the fragment is recreated. context!!
        // throws if the fragment is not attached.
        FirebaseAnalyticsHelper.logEvent("Hashtags", "Hashtags", "Icons", context!!)
        return inflater.inflate(R.layout.fragment_hashtag_categories, container, false)
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The load starts only after super.onViewCreated. showHashcategories relies on
        // requireView(), which throws if no view exists when the result arrives.
        presenter.loadHashtagCategories(context!!)
        requireView().refreshLayout.setOnRefreshListener(this)
        requireView().refreshLayout.setColorSchemeColors(ContextCompat.getColor(context!!, R.color.colorPrimary))

    }


    /**
     * Every result builds a new two-column grid and adapter, so each load replaces the whole list.
     * A failed load arrives here as an empty list.
     */
    override fun showHashcategories(hastagCategories: List<HashtagCategory>) {
        requireView().refreshLayout.isRefreshing = false
        val mLayoutManager = GridLayoutManager(context, 2)
        requireView().hashtagCategories.layoutManager = mLayoutManager
        // activity!! throws if the fragment has been detached by the time the list arrives.
        requireView().hashtagCategories.adapter = HashtagCategoryAdapter(hastagCategories, activity!!)
        // This sets the same listener that onViewCreated already registered.
        requireView().refreshLayout.setOnRefreshListener(this)

    }

    /**
     * A pull reruns the full load; the spinner is cleared only when showHashcategories is called.
     */
    override fun onRefresh() {
        presenter.loadHashtagCategories(context!!)
    }
}
