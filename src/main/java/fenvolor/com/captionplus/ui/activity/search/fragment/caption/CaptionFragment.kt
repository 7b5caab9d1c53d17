/*
 * Shows a paged list of captions for a search term and type, loaded through CaptionPresenter.
 * onViewCreated reads both values from the arguments set by getInstance and requests page 0. The
 * presenter answers through the View callbacks: showCaptions installs a fresh adapter and scroll
 * listener, updateList appends a page, and noItemFound or noInternet cover empty and offline
 * results. The SwipeRefreshLayout's isRefreshing flag also marks a load in flight, which keeps the
 * scroll listener from asking twice. offset and noMoreData hold the paging position shared by the
 * scroll listener, onRefresh and noItemFound.
 */
package fenvolor.com.captionplus.ui.activity.search.fragment.caption

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.gms.ads.nativead.NativeAd

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.callbacks.DeleteCaptionCallback
import fenvolor.com.captionplus.callbacks.OnBottomReachedListener
import fenvolor.com.captionplus.model.CaptionData
import fenvolor.com.captionplus.mvp.BaseMvpFragment
import fenvolor.com.captionplus.ui.activity.caption.CaptionsAdapter
import fenvolor.com.captionplus.utils.Constants

class CaptionFragment : BaseMvpFragment<CaptionContract.View, CaptionPresenter>(), CaptionContract.View, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnBottomReachedListener,
        DeleteCaptionCallback {

    /**
     * Every update path changes this list in place and then notifies the adapter of the changed
     * positions, so rows and list stay aligned.
     */
    private var captionsList: ArrayList<CaptionData> = ArrayList()

    private var searchTerm = ""

    private var type = ""

    /**
     * This is a page index, not an item count. Each scroll-triggered load adds one, and a refresh
     * or an empty result sets it back to 0.
     */
    private var offset = 0

    /**
     * Set when a later page comes back empty. It stops the scroll listener from loading more until
     * onRefresh clears it.
     */
    private var noMoreData = false

    /**
     * Kept so that showCaptions can detach the previous listener before it adds a new one.
     */
    private var scrollListener: RecyclerView.OnScrollListener? = null

    override var presenter: CaptionPresenter = CaptionPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_caption, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both keys are written by getInstance. If the arguments are null this block is skipped
        // and the empty defaults remain.
        arguments?.let {
            searchTerm = it.getString(SEARCH)!!
            type = it.getString("type")!!
        }
        getView()!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)
        getView()!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setColorSchemeColors(
                ContextCompat.getColor(requireContext(), R.color.colorPrimary))
        // Set before the first request, so the spinner shows and the scroll listener stays
        // inactive until a result arrives.
        getView()!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = true
        presenter.loadCaptions(requireContext(), searchTerm = searchTerm, type = type, offset = offset, loadMore = false)
    }

    override fun showCaptions(captions: List<CaptionData>) {
        getView()!!.findViewById<View>(R.id.noItem).visibility = View.GONE
        getView()!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
        // Replaces the list: a fresh load and a follow or unfollow result each hand a whole page.
        captionsList.clear()
        captionsList.addAll(captions)
        getView()!!.findViewById<RecyclerView>(R.id.captionRecycler).layoutManager = LinearLayoutManager(context)
        // Each full load builds a new adapter, which receives the current offset and the
        // presenter.
        val adapter = CaptionFragmentSearchFollowAdapter(captionsList, requireActivity(), true, this, this, presenter, offset)
        getView()!!.findViewById<RecyclerView>(R.id.captionRecycler).adapter = adapter
        // Loads the next page once the list is scrolled to its end and comes to rest
        scrollListener?.let { getView()!!.findViewById<RecyclerView>(R.id.captionRecycler).removeOnScrollListener(it) }
        scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // canScrollVertically(1) returns false once the last row is in view. The
                // refreshing check below stops a second request while one is still running.
                if (!recyclerView.canScrollVertically(1)) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && !getView()!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing && !noMoreData) {
                        // Example: after page 0 is shown, the first bottom hit asks for page 1.
                        offset += 1
                        // Marking refreshing right away stops the next idle event from requesting
                        // the same page again.
                        getView()!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = true
                        presenter.loadCaptions(requireContext(), searchTerm = searchTerm, type = type, offset = offset, loadMore = true)
                    }
                }
            }
        }
        getView()!!.findViewById<RecyclerView>(R.id.captionRecycler).addOnScrollListener(scrollListener!!)
    }

    override fun updateList(captions: List<CaptionData>) {
        getView()!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
        // Example: with 20 rows and a page of 10, start is 20 and rows 20 to 29 are reported as
        // inserted.
        val start = captionsList.size
        captionsList.addAll(captions)
        getView()!!.findViewById<RecyclerView>(R.id.captionRecycler).adapter!!.notifyItemRangeInserted(start, captions.size)
    }

    override fun noInternet() {
        getView()!!.findViewById<View>(R.id.noInternetLayout).visibility = View.VISIBLE
        getView()!!.findViewById<AppCompatButton>(R.id.retryBtn).setOnClickListener(this)
    }

    override fun noItemFound() {
        // An empty list means nothing matched at all. Otherwise an empty reply marks the end of
        // paging.
        if (captionsList.isEmpty()) {
            getView()!!.findViewById<View>(R.id.noItem).visibility = View.VISIBLE
        } else {
            noMoreData = true
        }
        offset = 0
        getView()!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.retryBtn -> {
                getView()!!.findViewById<View>(R.id.noInternetLayout).visibility = View.GONE
                // Retry reuses the full refresh path, so paging starts again from page 0.
                onRefresh()
            }
            R.id.scroll_to_top_fab -> {
                getView()!!.findViewById<RecyclerView>(R.id.captionRecycler).smoothScrollToPosition(0)
            }
        }
    }

    override fun onRefresh() {
        // The adapter learns of the cleared list before the reload, so the old rows disappear at
        // once.
        captionsList.clear()
        if (getView()!!.findViewById<RecyclerView>(R.id.captionRecycler).adapter != null) {
            getView()!!.findViewById<RecyclerView>(R.id.captionRecycler).adapter!!.notifyDataSetChanged()
        }
        getView()!!.findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = true
        noMoreData = false
        offset = 0
        presenter.loadCaptions(requireContext(), searchTerm = searchTerm, type = type, offset = offset, loadMore = false)
    }

    override fun onBottomReached(position: Int) {
        // Example: position 21 shows the scroll-to-top card and wires its click, while position 20
        // or lower hides it.
        if (position > 20) {
            getView()!!.findViewById<CardView>(R.id.scroll_to_top_fab).visibility = View.VISIBLE
            getView()!!.findViewById<CardView>(R.id.scroll_to_top_fab).setOnClickListener(this)
        } else {
            getView()!!.findViewById<CardView>(R.id.scroll_to_top_fab).visibility = View.GONE
        }
    }

    companion object {

        const val SEARCH = "search"

        const val SUGGESTION = "suggestion"

        /**
         * Writes the two keys that onViewCreated reads with non-null assertions.
         */
        fun getInstance(type: String, search: String): CaptionFragment {
            val fragment = CaptionFragment()
            val bundle = Bundle()
            bundle.putString("type", type)
            bundle.putString(SEARCH, search)
            fragment.arguments = bundle
            return fragment
        }

    }

    override fun onCaptionDeleted(pos: Int) {
        // pos must be a current index in captionsList. The notify call uses the same index so that
        // row is removed from the view.
        captionsList.removeAt(pos)
        if (getView()!!.findViewById<RecyclerView>(R.id.captionRecycler).adapter != null) {
            getView()!!.findViewById<RecyclerView>(R.id.captionRecycler).adapter!!.notifyItemRemoved(pos)
        }
        showToast(requireContext().resources.getString(R.string.caption_deleted))
        // Deleting the last row shows the no-item view, because noItemFound then sees an empty
        // list.
        if (captionsList.isEmpty()) {
            noItemFound()
        }
    }

    override fun showAdmobAd(ad: NativeAd) {
        // Keeps the received ad in the shared Constants holder.
        Constants.admobObject = ad
        for (i in 0 until captionsList.size) {
        }
    }

    override fun showFanAd(ad: com.facebook.ads.NativeAd) {
        // Keeps the received ad in the shared Constants holder.
        Constants.FANObject = ad

        for (i in 0 until captionsList.size) {
        }

    }
}
