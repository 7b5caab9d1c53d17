/*
 * Lists a contest's popular caption entries in a pull-to-refresh list and pages through them via
 * the presenter. The arguments built by getInstance give the contest id and the category, and the
 * category decides between loadEntries and loadCompleteCaptionEntries. A first page replaces
 * popularEntryList and installs a new adapter, and reaching the list's end raises offset to append
 * the next page. The refresh spinner also acts as the in-flight flag, so the scroll listener
 * cannot request another page while one is pending. noMoreData stops paging until a refresh.
 */
package fenvolor.com.captionplus.ui.activity.contestDetails.fragments.popularEntries

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.gms.ads.nativead.NativeAd

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.callbacks.DeleteCaptionCallback
import fenvolor.com.captionplus.callbacks.OnBottomReachedListener
import fenvolor.com.captionplus.firebase.FirebaseAnalyticsHelper
import fenvolor.com.captionplus.model.CaptionData
import fenvolor.com.captionplus.mvp.BaseMvpFragment
import fenvolor.com.captionplus.ui.activity.caption.CaptionsAdapter
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.Prefs

class PopularEntriesFragment : BaseMvpFragment<PopularEntriesContract.View, PopularEntriesPresenter>(),
        PopularEntriesContract.View,
        SwipeRefreshLayout.OnRefreshListener, OnBottomReachedListener, DeleteCaptionCallback,
        android.view.View.OnClickListener {
    private var contestId: String = ""
    private var contestCategory: String = ""
    /**
     * The same list object is handed to every new adapter, and each change made here is followed
     * by a notify call on the adapter.
     */
    private var popularEntryList: ArrayList<CaptionData> = ArrayList()
    /**
     * Zero-based page index sent to the presenter, and it is reset to 0 by both onRefresh and
     * showNoItem.
     */
    private var offset: Int = 0
    /**
     * Set by showNoItem when entries are already shown. It stops scroll paging until onRefresh
     * clears it.
     */
    private var noMoreData: Boolean = false

    override var presenter: PopularEntriesPresenter = PopularEntriesPresenter()

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments nothing loads, and the !! reads throw if either key is missing.
        arguments?.let {
            FirebaseAnalyticsHelper.logEvent("Popular entries", "Popular entries",
                    "contest", requireContext())
            contestId = it.getString("contest_id")!!
            contestCategory = it.getString("contest_category")!!
            // The spinner stays on until showEntries with data, showMoreItem or showNoItem turns
            // it off.
            view.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = true
            view.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
                    .setProgressBackgroundColorSchemeColor(ContextCompat
                            .getColor(requireContext(), R.color.colorPrimary))
            view.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
                    .setColorSchemeColors(ContextCompat
                            .getColor(requireContext(), R.color.white))
            // contentEquals needs an exact, case-sensitive match. Any other category uses the
            // complete-caption loader.
            if (contestCategory.contentEquals("Caption Contest"))
                presenter.loadEntries(requireContext(), contestId, offset, false)
            else presenter.loadCompleteCaptionEntries(requireContext(), contestId, offset, false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): android.view.View? {
        return inflater.inflate(R.layout.fragment_popular_entries, container, false)
    }

    companion object {
        /**
         * These keys must match the ones read in onViewCreated.
         */
        fun getInstance(contestId: String, contestCategory: String): PopularEntriesFragment {
            val fragment = PopularEntriesFragment()
            val bundle = Bundle()
            bundle.putString("contest_id", contestId)
            bundle.putString("contest_category", contestCategory)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun showEntries(captions: List<CaptionData>) {
        // Clears the stored suggestion preview image on every delivery, even an empty one.
        Prefs.putString(Constants.SUGGESTION_PREVIEW_IMAGE, "")
        // An empty list changes nothing here, and the spinner stays on unless showNoItem is also
        // called.
        if (captions.isNotEmpty()) {
            // An ad request is made on every non-empty first page, including after each refresh.
            presenter.loadAd(requireContext())
            popularEntryList.clear()
            popularEntryList.addAll(captions)
            requireView().findViewById<LinearLayout>(R.id.noItem).visibility = View.GONE
            requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing =
                    false
            requireView().findViewById<RecyclerView>(R.id.popularEntries)
                    .layoutManager = LinearLayoutManager(context)
            // A fresh adapter is built each time and receives the offset current at that moment.
            requireView().findViewById<RecyclerView>(R.id.popularEntries).adapter =
                    PopularEntriesFragmentFollowAdapter(
                            popularEntryList,
                            requireActivity(),
                            false,
                            this, this, presenter, offset
                    )
            requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
                    .setOnRefreshListener(this)

            // Clearing first keeps listeners from piling up, because showEntries runs again after
            // every refresh.
            requireView().findViewById<RecyclerView>(R.id.popularEntries).clearOnScrollListeners()
            requireView().findViewById<RecyclerView>(R.id.popularEntries)
                    .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                            super.onScrollStateChanged(recyclerView, newState)
                            // A page loads only if the list cannot scroll further down, no load is
                            // pending and the end has not been reached. For example, at offset 0
                            // hitting the bottom sets offset to 1 and requests that page with
                            // loadMore true.
                            if (!recyclerView.canScrollVertically(1) && !requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing &&
                                    !noMoreData) {
                                offset += 1
                                requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = true
                                if (contestCategory.contentEquals("Caption Contest"))
                                    presenter.loadEntries(requireContext(), contestId, offset, true)
                                else presenter.loadCompleteCaptionEntries(requireContext(), contestId, offset, true)
                            }
                        }
                    })
        }
    }

    /**
     * The ad is stored in a shared global, and each placeholder row whose caption is "AdCard" is
     * rebound.
     */
    override fun showAdmobAd(ad: NativeAd) {
        Constants.admobObject = ad
        val len = popularEntryList.size
        for (i in 0 until len) {
            if (popularEntryList[i].caption == "AdCard") {
                requireView().findViewById<RecyclerView>(R.id.popularEntries).adapter?.notifyItemChanged(i)
            }
        }
    }

    /**
     * Works like showAdmobAd, but for the other network's native ad object.
     */
    override fun showFanAd(ad: com.facebook.ads.NativeAd) {
        Constants.FANObject = ad
        val len = popularEntryList.size
        for (i in 0 until len) {
            if (popularEntryList[i].caption == "AdCard") {
                requireView().findViewById<RecyclerView>(R.id.popularEntries).adapter?.notifyItemChanged(i)
            }
        }
    }

    override fun onBottomReached(position: Int) {
        // Positions above 20 show the scroll-to-top card, so 21 shows it and 20 hides it.
        if (position > 20) {
            requireView().findViewById<CardView>(R.id.scroll_to_top_fab).visibility = View.VISIBLE
            requireView().findViewById<CardView>(R.id.scroll_to_top_fab).setOnClickListener(this)
        } else requireView().findViewById<CardView>(R.id.scroll_to_top_fab).visibility = View.GONE
    }

    override fun onClick(v: android.view.View) {
        when (v.id) {
            R.id.scroll_to_top_fab -> {
                requireView().findViewById<RecyclerView>(R.id.popularEntries).smoothScrollToPosition(0)
            }
        }
    }

    /**
     * pos must be a current index in popularEntryList, or removeAt throws.
     */
    override fun onCaptionDeleted(pos: Int) {
        popularEntryList.removeAt(pos)
        requireView().findViewById<RecyclerView>(R.id.popularEntries).adapter?.notifyItemRemoved(pos)
        showToast(requireContext().resources.getString(R.string.caption_deleted))
        if (popularEntryList.isEmpty()) showNoItem()
    }

    /**
     * Paging state and the list are cleared before page 0 is requested, so the next showEntries
     * starts over.
     */
    override fun onRefresh() {
        offset = 0
        noMoreData = false
        popularEntryList.clear()
        requireView().findViewById<RecyclerView>(R.id.popularEntries).adapter?.notifyDataSetChanged()
        if (contestCategory.contentEquals("Caption Contest"))
            presenter.loadEntries(requireContext(), contestId, offset, false)
        else presenter.loadCompleteCaptionEntries(requireContext(), contestId, offset, false)
    }

    /**
     * Appends the page as it is, with no duplicate check. The !! assumes showEntries has already
     * installed an adapter.
     */
    override fun showMoreItem(captions: List<CaptionData>) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
        popularEntryList.addAll(captions)
        requireView().findViewById<RecyclerView>(R.id.popularEntries).adapter!!.notifyDataSetChanged()
    }

    override fun showNoItem() {
        // An empty list shows the placeholder. Otherwise the end of the data is marked, so
        // scrolling stops requesting pages.
        if (popularEntryList.isEmpty()) requireView().findViewById<LinearLayout>(R.id.noItem).visibility = View.VISIBLE
        else noMoreData = true
        offset = 0
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing =
                false
    }
}
