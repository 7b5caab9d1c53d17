/*
 * Shows a contest's caption entries in a paged list with pull-to-refresh, choosing one of two
 * presenter loaders by the contest category. Loading starts in onViewCreated from the fragment
 * arguments. The presenter then answers through showEntries for the first page, showMoreItem for
 * later pages and showNoItem to end the list. The offset and noMoreData fields, together with the
 * refresh spinner, control paging: the next page is requested only at the bottom of the list,
 * while no load is running and before the end is reached. Ads that arrive later are stored in
 * Constants, and rows captioned "AdCard" are redrawn.
 */
package fenvolor.com.captionplus.ui.activity.contestDetails.fragments.latestEntries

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

class LatestEntriesFragment : BaseMvpFragment<LatestEntriesContract.View, LatestEntriesPresenter>(), OnBottomReachedListener, DeleteCaptionCallback,
        SwipeRefreshLayout.OnRefreshListener,View.OnClickListener, LatestEntriesContract.View {

    /**
     * Page counter sent to the presenter: 0 is the first page. It rises by one for each load
     * triggered at the bottom of the list and is reset by onRefresh and showNoItem.
     */
    private var offset = 0
    /**
     * Set by showNoItem once entries are already shown, which stops further paging until onRefresh
     * clears it.
     */
    private var noMoreData = false

    override var presenter =  LatestEntriesPresenter()
        protected set

    private var contestId = ""
    private var contestCategory = ""
    /**
     * Passed to the adapter and changed in place here, with each change followed by a notify call
     * on the adapter.
     */
    private val latestEntryList = ArrayList<CaptionData>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): android.view.View? {
        return inflater.inflate(R.layout.fragment_latest_entries, container, false)
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let {
            FirebaseAnalyticsHelper.logEvent("Latest entries", "Latest entries", "contest", requireContext())

            // Both keys are written by getInstance; the !! throws if the fragment is created
            // without them.
            contestId = it.getString("contest_id")!!
            contestCategory = it.getString("contest_category")!!

            // The spinner marks a load in progress; showEntries, showMoreItem and showNoItem turn
            // it off.
            requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = true
            requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setProgressBackgroundColorSchemeColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
            requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setColorSchemeColors(ContextCompat.getColor(requireContext(), R.color.white))

            // An exact, case-sensitive match on "Caption Contest" selects loadEntries; every other
            // category uses loadCompleteCaptionEntries.
            if (contestCategory.contentEquals("Caption Contest")){
                presenter.loadEntries(requireContext(), contestId, offset, false)
            }else{
                presenter.loadCompleteCaptionEntries(requireContext(), contestId, offset, false)
            }
        }
    }

    override fun showEntries(captions: List<CaptionData>) {
        // Clears the stored suggestion preview image each time a first-page reply arrives, even an
        // empty one.
        Prefs.putString(Constants.SUGGESTION_PREVIEW_IMAGE, "")

        if (captions.isNotEmpty()) {

            presenter.loadAd(requireContext())

            // Replaces rather than appends, so a repeated first-page reply does not duplicate
            // rows.
            latestEntryList.clear()
            latestEntryList.addAll(captions)

            requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
            requireView().findViewById<LinearLayout>(R.id.noItem).visibility = android.view.View.GONE
            requireView().findViewById<RecyclerView>(R.id.latestEntries).layoutManager = LinearLayoutManager(context)

            // A new adapter and layout manager are built on every first page, so the list starts
            // again at the top; the current offset is also passed to the adapter.
            val adapter = LatestEntriesFragmentFollowAdapter(
                    latestEntryList,
                    requireActivity(),
                    false,
                    this,
                    this,
                    presenter,
                    offset
            )
            requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)
            requireView().findViewById<RecyclerView>(R.id.latestEntries).adapter = adapter

            // Load the next page once the list can no longer scroll down
            requireView().findViewById<RecyclerView>(R.id.latestEntries).clearOnScrollListeners()
            requireView().findViewById<RecyclerView>(R.id.latestEntries).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // canScrollVertically(1) is false at the bottom of the list. For example, at
                    // the end of page 0 with no load running, offset becomes 1. The spinner is set
                    // before the request, so a second scroll event cannot ask for the same page
                    // again.
                    if (!recyclerView.canScrollVertically(1) && !requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing && !noMoreData) {
                        offset++
                        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = true

                        if (contestCategory.contentEquals("Caption Contest")){
                            presenter.loadEntries(requireContext(), contestId, offset, true)
                        }else{
                            presenter.loadCompleteCaptionEntries(requireContext(), contestId, offset, true)
                        }
                    }
                }
            })
        }
    }

    companion object {
        /**
         * Puts the id and category into the arguments bundle that onViewCreated reads, so they
         * survive re-creation of the fragment.
         */
        fun getInstance(contestId: String, contestCategory: String): LatestEntriesFragment {
            val dealsFragment = LatestEntriesFragment()
            val bundle = Bundle()
            bundle.putString("contest_id", contestId)
            bundle.putString("contest_category", contestCategory)
            dealsFragment.arguments = bundle
            return dealsFragment
        }
    }

    /**
     * pos indexes latestEntryList directly and must match the adapter position; a pos out of range
     * throws in removeAt. The empty view appears when the last entry is removed.
     */
    override fun onCaptionDeleted(pos: Int) {
        latestEntryList.removeAt(pos)
        requireView().findViewById<RecyclerView>(R.id.latestEntries).adapter?.notifyItemRemoved(pos)
        showToast(requireContext().resources.getString(R.string.caption_deleted))
        if (latestEntryList.isEmpty()) showNoItem()
    }

    /**
     * Shows the scroll-to-top card once the reported position passes 20: 21 shows it, 20 hides it.
     */
    override fun onBottomReached(position: Int) {
        if (position > 20)
        {
            requireView().findViewById<CardView>(R.id.scroll_to_top_fab).visibility = android.view.View.VISIBLE
            requireView().findViewById<CardView>(R.id.scroll_to_top_fab).setOnClickListener(this)
        }else{
            requireView().findViewById<CardView>(R.id.scroll_to_top_fab).visibility = android.view.View.GONE
        }
    }
    override fun onClick(v: android.view.View?) {
        // Only the scroll-to-top card registers this listener in this class.
        if (v!!.id == R.id.scroll_to_top_fab) {
            requireView().findViewById<RecyclerView>(R.id.latestEntries).smoothScrollToPosition(0)
        }
    }
    override fun onRefresh() {
        // Empties the list and resets the paging state before asking for page 0 again. The spinner
        // is already on here, because SwipeRefreshLayout turns it on when the user pulls.
        latestEntryList.clear()
        requireView().findViewById<RecyclerView>(R.id.latestEntries).adapter?.notifyDataSetChanged()
        offset = 0
        noMoreData = false

        if (contestCategory.contentEquals("Caption Contest")){
            presenter.loadEntries(requireContext(), contestId, offset, false)
        }else{
            presenter.loadCompleteCaptionEntries(requireContext(), contestId, offset, false)
        }
    }

    override fun showMoreItem(captions: List<CaptionData>) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false

        // Appends to the existing rows; notifyDataSetChanged redraws the whole list, not just the
        // new range.
        latestEntryList.addAll(captions)
        requireView().findViewById<RecyclerView>(R.id.latestEntries).adapter?.notifyDataSetChanged()
    }

    override fun showNoItem() {
        // With no rows, the contest has no entries and the empty view is shown. With rows, the
        // list has passed its last page, so paging stops.
        if (latestEntryList.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.noItem).visibility = android.view.View.VISIBLE
        } else {
            noMoreData = true
        }
        offset = 0
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
    }

    override fun showAdmobAd(ad: NativeAd) {
        // The ad is kept in a shared Constants field rather than handed to the adapter; rows
        // captioned "AdCard" are notified so they rebind.
        Constants.admobObject = ad
        for (i in latestEntryList.indices){
            if (latestEntryList[i].caption == "AdCard") {
                requireView().findViewById<RecyclerView>(R.id.latestEntries).adapter?.notifyItemChanged(i)
            }
        }
    }

    override fun showFanAd(ad: com.facebook.ads.NativeAd) {
        // Works like showAdmobAd, but stores the com.facebook.ads ad object in
        // Constants.FANObject.
        Constants.FANObject = ad
        for (i in latestEntryList.indices){
            if (latestEntryList[i].caption == "AdCard") {
                requireView().findViewById<RecyclerView>(R.id.latestEntries).adapter?.notifyItemChanged(i)
            }
        }
    }
}
