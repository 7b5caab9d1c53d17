/*
 * Shows the caption tab: an auto-scrolling banner slider, a horizontal trending-tools row and a
 * two-column category grid, all under a pull-to-refresh layout. If view creation finds cached
 * banners in Constants.bannerList, it shows them first and asks the presenter for categories 100
 * ms later; otherwise it asks straight away. The contract's showBanners and showCaptionCategories
 * callbacks rebuild the slider and the lists. A Timer drives the slider off the main thread and
 * posts each step back through a Handler. The timer is replaced on each showBanners call and
 * cancelled in onDestroyView, so no ticks outlive the view.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.contents.fragments.captionCategories

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.fragment_caption_category.view.*

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.model.Banner
import fenvolor.com.captionplus.model.CaptionCategory
import fenvolor.com.captionplus.mvp.BaseMvpFragment
import fenvolor.com.captionplus.utils.Constants

class CaptionCategoryFragment:
    BaseMvpFragment<CaptionCategoryContract.View, CaptionCategoryPresenter>(),
    CaptionCategoryContract.View, SwipeRefreshLayout.OnRefreshListener {

    override var presenter: CaptionCategoryPresenter = CaptionCategoryPresenter()

    /**
     * At most one slider timer exists at a time. The field is null before any slider starts and
     * after the view is destroyed.
     */
    private var bannerTimer: Timer? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): android.view.View? {
        return inflater.inflate(R.layout.fragment_caption_category, container, false)
    }

    override fun onViewCreated(
        view: android.view.View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // The spinner starts on and stays visible until showCaptionCategories turns it off.
        requireView().refreshLayout.isRefreshing = true
        requireView().refreshLayout.setOnRefreshListener(this)
        requireView().refreshLayout.setColorSchemeColors(ContextCompat.getColor(requireContext(), R.color.colorPrimary))

        // With cached banners the slider is shown first, and the slider itself schedules the
        // category load.
        if (Constants.bannerList.isNotEmpty())
            showBanners(Constants.bannerList)
        else
            presenter.loadCategories(requireContext())
    }

    override fun showBanners(banners: List<Banner>) {
        checkIfFragmentAttached {
            requireView().sliderLayout.visibility = android.view.View.VISIBLE
            requireView().tabLayout.visibility = android.view.View.GONE
            // The Runnable captures currentPage and cycles it through every banner, back to 0
            // after the last one.
            var currentPage = 0

            // Slides are ordered by featured_index, ascending.
            requireView().viewPager.adapter = SliderAdapter(
                childFragmentManager,
                banners.sortedBy { it.featured_index })
            requireView().viewPager.setCurrentItem(currentPage)
            requireView().viewPager.pageMargin = 10
            requireView().viewPager.setPadding(40, 0, 40, 0)

            // Handler bound to the calling thread's looper. The timer thread must not touch views,
            // so it posts each update here instead.
            val handler = Looper.myLooper()?.let { Handler(it) }
            // Auto-scrolls the banner slider
            val update = Runnable {
                // With 3 banners, ticks at 3 s, 7 s, 11 s and 15 s select pages 0, 1 and 2, then
                // page 0 again after the reset. The first tick reselects page 0.
                if (currentPage == banners.size) {
                    currentPage = 0
                }
                // The view is read on every tick because it may be gone by the time a queued
                // update runs.
                val pager = view?.viewPager
                if (pager != null)
                    pager.setCurrentItem(currentPage++, true)
            }
            // Cancelling first stops an earlier timer from also scrolling when banners are shown
            // again.
            bannerTimer?.cancel()
            bannerTimer = Timer()
            // The first step comes after 3000 ms, then one every 4000 ms.
            bannerTimer?.schedule(object : TimerTask() {
                override fun run() {
                    handler!!.post(update)
                }
            }, 3000, 4000)

            // The category load runs 100 ms after the slider is set up.
            Looper.myLooper()?.let {
                Handler(it).postDelayed({ presenter.loadCategories(requireContext()) },
                        100)
            }
        }
    }

    /**
     * Runs the block, with the context as receiver, only while the fragment is added and has a
     * context. Otherwise the call is dropped silently.
     */
    private fun checkIfFragmentAttached(operation: Context.() -> Unit) {
        if (isAdded && context != null) {
            operation(requireContext())
        }
    }

    override fun showCaptionCategories(captionCategories: List<CaptionCategory>) {
        requireView().refreshLayout.isRefreshing = false
        val context = requireContext()
        val fragmentActivity = requireActivity()

        // Trending tools come straight from the local database, queried with the flag true.
        requireView().trending_tools.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        requireView().trending_tools.adapter = TrendingToolsAdapter(
            AppDataBase.getAppDatabase(requireContext()).captionDao()
                .loadTrendingTools(true),
            fragmentActivity
        )

        // Empty entry that the adapter shows as the upload card
        val list: ArrayList<CaptionCategory> = ArrayList()
        // This shifts every real category one slot down, so category i appears at adapter position
        // i + 1.
        list.add(CaptionCategory())
        for (category in captionCategories)
            list.add(category)

        // Two columns per row.
        val layoutManager = GridLayoutManager(context, 2)
        requireView().caption_category_recycler.layoutManager = layoutManager
        requireView().caption_category_recycler.adapter = CaptionCategoryAdapter(list, fragmentActivity)
    }

    override fun onDestroyView() {
        // Auto-scroll stops together with the view; otherwise the timer thread would keep posting
        // updates.
        bannerTimer?.cancel()
        bannerTimer = null
        super.onDestroyView()
    }

    override fun onRefresh() {
        // Pull-to-refresh asks the presenter to load again, the same call as the start without
        // cached banners.
        presenter.loadCategories(requireContext())
    }
}
