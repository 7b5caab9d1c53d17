/*
 * Lists the user's submitted captions page by page, with pull-to-refresh, paging at the bottom of
 * the list, a scroll-to-top button and native ad rows. The fragment owns the shown list and the
 * paging state (offset, noMoreData). SubmissionPresenter loads pages and reports back through
 * showSubmissions, updateSubmissions or noDataFound. A refresh clears the list and restarts at
 * offset 0, and paging stops once noDataFound arrives while rows are already shown. Other screens
 * reach this fragment through a sticky RefreshSubmissions event and the shared
 * Constants.updatedCaption field.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.profile.fragments.submissions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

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
import fenvolor.com.captionplus.model.RefreshSubmissions
import fenvolor.com.captionplus.mvp.BaseMvpFragment
import fenvolor.com.captionplus.ui.activity.caption.CaptionsAdapter
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.Prefs

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SubmissionFragment : BaseMvpFragment<SubmissionContract.View, SubmissionPresenter>(), SubmissionContract.View, SwipeRefreshLayout.OnRefreshListener, OnBottomReachedListener, View.OnClickListener, DeleteCaptionCallback {
    /**
     * This is the backing list handed to the adapter; every change to it must be followed by the
     * matching notify call.
     */
    private val submissions = ArrayList<CaptionData>()
    /**
     * Page number passed to the presenter: 0 for the first page, and one higher after each load
     * triggered at the bottom of the list.
     */
    private var offset = 0
    /**
     * Set when the end of the data has been reached; it blocks further paging until onRefresh
     * clears it.
     */
    private var noMoreData = false

    override var presenter = SubmissionPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_submission, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setColorSchemeColors(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
        // The spinner is on during the first load and also serves as the in-flight flag that the
        // scroll listener checks.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = true
        presenter.loadSubmissions(requireContext(), offset, false)
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)
    }

    /**
     * Appends to submissions instead of replacing it, so a caller that wants a fresh list must
     * clear it first, as onRefresh does. A new adapter is built on each call, and old scroll
     * listeners are removed so that repeated calls don't stack paging triggers.
     */
    override fun showSubmissions(captions: List<CaptionData>) {
        Prefs.putString(Constants.SUGGESTION_PREVIEW_IMAGE, "")
        presenter.loadAd(requireContext())
        submissions.addAll(captions)
        requireView().findViewById<View>(R.id.noItem).visibility = View.GONE
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
        requireView().findViewById<RecyclerView>(R.id.submissionRecycler).layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.submissionRecycler).adapter = CaptionsAdapter(submissions, requireActivity(), true, this, this)
        requireView().findViewById<RecyclerView>(R.id.submissionRecycler).clearOnScrollListeners()
        requireView().findViewById<RecyclerView>(R.id.submissionRecycler).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Load the next page once the list can't scroll further down
                if (!recyclerView.canScrollVertically(1) && !requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing && !noMoreData) {
                    // Example: after page 0 is shown, the first stop at the bottom sets offset to
                    // 1 and asks for page 1 with loadMore true. The spinner check keeps a second
                    // stop from asking again while that page loads.
                    offset++
                    requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = true
                    presenter.loadSubmissions(requireContext(), offset, true)

                }
            }
        })


    }

    override fun updateSubmissions(captions: List<CaptionData>) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
        // With 10 rows shown and 5 arriving, start is 10 and rows 10 to 14 are reported as
        // inserted. The adapter must already exist from showSubmissions.
        val start = submissions.size
        submissions.addAll(captions)
        requireView().findViewById<RecyclerView>(R.id.submissionRecycler).adapter!!.notifyItemRangeInserted(start, captions.size)
    }

    override fun noDataFound() {
        // An empty list means there is nothing to show. Otherwise rows already exist, and this
        // call marks the end of paging.
        if (submissions.isEmpty()) {
            requireView().findViewById<View>(R.id.noItem).visibility = View.VISIBLE
        } else {
            noMoreData = true
        }
        // offset is reset in both cases; onRefresh also sets it to 0.
        offset = 0
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
    }

    override fun onBottomReached(position: Int) {
        // Example: position 21 shows the scroll-to-top button, and position 20 hides it.
        if (position > 20) {
            requireView().findViewById<CardView>(R.id.scroll_to_top_fab).visibility = View.VISIBLE
            requireView().findViewById<CardView>(R.id.scroll_to_top_fab).setOnClickListener(this)
        } else {
            requireView().findViewById<CardView>(R.id.scroll_to_top_fab).visibility = View.GONE
        }
    }

    override fun onRefresh() {
        // The list is cleared and the adapter notified before anything else, so the adapter never
        // binds positions that no longer exist. The paging state is reset so the reload starts at
        // page 0.
        submissions.clear()
        requireView().findViewById<RecyclerView>(R.id.submissionRecycler).adapter?.notifyDataSetChanged()
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = true
        noMoreData = false
        offset = 0
        presenter.loadSubmissions(requireContext(), offset, false)
    }

    override fun onClick(v: View?) {
        // Only the scroll-to-top button is handled; other ids are ignored.
        when (v!!.id) {
            R.id.scroll_to_top_fab -> {
                requireView().findViewById<RecyclerView>(R.id.submissionRecycler).smoothScrollToPosition(0)
            }
        }
    }

    override fun showAdmobAd(ad: NativeAd) {
        // The ad is kept in a shared Constants field, and every row whose caption is the "AdCard"
        // marker is re-bound so it can redraw.
        Constants.admobObject = ad
        for (i in 0 until submissions.size) {
            if (submissions[i].caption == "AdCard") {
                requireView().findViewById<RecyclerView>(R.id.submissionRecycler).adapter?.notifyItemChanged(i)
            }
        }
    }

    override fun showFanAd(ad: com.facebook.ads.NativeAd) {
        // Works the same way as showAdmobAd, for the other network's native ad.
        Constants.FANObject = ad
        for (i in 0 until submissions.size) {
            if (submissions[i].caption == "AdCard") {
                requireView().findViewById<RecyclerView>(R.id.submissionRecycler).adapter?.notifyItemChanged(i)
            }
        }
    }

    override fun onCaptionDeleted(pos: Int) {
        // pos must be a valid index into submissions. The noDataFound call afterwards shows the
        // empty view if this was the last item.
        submissions.removeAt(pos)
        requireView().findViewById<RecyclerView>(R.id.submissionRecycler).adapter?.notifyItemRemoved(pos)
        showToast(requireContext().resources.getString(R.string.caption_deleted))
        if (submissions.isEmpty()) {
            noDataFound()
        }
    }

    override fun onResume() {
        super.onResume()
        if (Constants.updatedCaption != null) {
            // Constants.updatedCaption is set outside this fragment. The row equal to it is
            // re-bound, then the field is cleared so the update is applied only once.
            requireView().findViewById<RecyclerView>(R.id.submissionRecycler).adapter?.notifyItemChanged(submissions.indexOf(Constants.updatedCaption!!))
            Constants.updatedCaption = null
        }
    }

    override fun onStart() {
        super.onStart()
        // Events are received only between onStart and onStop; a sticky RefreshSubmissions posted
        // while the fragment is stopped arrives at the next register.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The sticky event is removed first so it isn't delivered again after the next onStart. A null
     * result means the event was already taken, and no refresh happens.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onRefreshEvent(event: RefreshSubmissions) {
        val stickyEvent: RefreshSubmissions? = EventBus.getDefault().removeStickyEvent(RefreshSubmissions::class.java)
        if (stickyEvent != null) {
            onRefresh()
        }
    }
}
