/*
 * Shows a paged, pull-to-refresh list of captions for the account named by the "followed_oid"
 * extra, filtered to user-contributed captions sorted by creation time and, when stored, the
 * user's languages. The presenter loads each page and answers through the view callbacks.
 * showFollowersCaptionList builds the adapter for the first page, updateList appends later pages,
 * and noItemFound marks an empty or finished list. Scrolling to the end asks for the next page.
 * Refresh and retry clear the list and start again from page 0.
 */
package fenvolor.com.captionplus.ui.activity.followers.captionFollowers

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.gms.ads.nativead.NativeAd

import kotlinx.android.synthetic.main.activity_follower_caption.*

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.adHelpers.InterstitialAdHelper
import fenvolor.com.captionplus.callbacks.DeleteCaptionCallback
import fenvolor.com.captionplus.callbacks.OnBottomReachedListener
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.model.AppliedFilters
import fenvolor.com.captionplus.model.CaptionData
import fenvolor.com.captionplus.mvp.BaseMvpActivity
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.ToolbarHelper

class FollowerCaptionActivity : BaseMvpActivity<FollowerCaptionActivityContract.View, FollowerCaptionActivityPresenter>(), FollowerCaptionActivityContract.View, View.OnClickListener,SwipeRefreshLayout.OnRefreshListener,OnBottomReachedListener,DeleteCaptionCallback{

    /**
     * The adapter is handed this same list, so every add or remove here must be followed by a
     * matching notify call.
     */
    private val captionsList = ArrayList<CaptionData>()
    /**
     * This flag is set once a later page comes back empty, and it stops scroll paging until a
     * refresh clears it.
     */
    private var noMoreData = false
    /**
     * This is a page index that goes up by one per request, not a count of items.
     */
    var offset = 0
    var appliedFilters = ArrayList<AppliedFilters>()
    override var presenter = FollowerCaptionActivityPresenter()

    /**
     * The id stays empty when the intent has no "followed_oid" extra.
     */
    var followFollowingId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_follower_caption)
        refreshLayout.setOnRefreshListener(this)
        if (!presenter.isViewAttached()) {
            presenter.attachView(this)
        }
        if(intent.getStringExtra("followed_oid") !=null){
            followFollowingId = intent.getStringExtra("followed_oid")!!
        }
        ToolbarHelper.setToolbar(this, "Captions", true)
        presenter.loadAd(this)
        appliedFilters.add(AppliedFilters("contributed_by","ugc","ugc","Add"))
        appliedFilters.add(AppliedFilters("sort_by","created_at","created_at","Add"))
        try {
            val languageList =
                AppDataBase.getAppDatabase(this).captionDao().getUserDetails().userLang
            if (languageList.isNotEmpty()) {
                var s = ""
                // Joins the language names with commas and no trailing comma, e.g. "English" and
                // "Hindi" become "English,Hindi".
                for (i in languageList.indices) {
                    if (i < languageList.size - 1)
                        s += "${languageList[i].langName},"
                    else
                        s += languageList[i].langName
                }
                appliedFilters.add(AppliedFilters("lang", s, s, "Add"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The boolean is true only for loads triggered by scrolling; first loads and refreshes
        // pass false.
        presenter.loadCaptions(this, "", appliedFilters, offset, false, followFollowingId)
        InterstitialAdHelper.loadAd(this)
    }

    override fun showFollowersCaptionList(captions: List<CaptionData>) {
        // Views are only touched inside runOnUiThread, so this callback may arrive on any thread.
        runOnUiThread {
            noItem.visibility = View.GONE
            refreshLayout.isRefreshing = false
            captionsList.addAll(captions)
            captionFollowRecycler.layoutManager = LinearLayoutManager(this)
            // Each call builds a new layout manager and adapter over the shared list, passing the
            // current offset.
            val adapter = FollowerCaptionActivityAdapter(captionsList, this, true,this,this,presenter,offset)
            captionFollowRecycler.adapter = adapter
            // Clearing first keeps one listener; stacked listeners would each request the next
            // page.
            captionFollowRecycler.clearOnScrollListeners()
            captionFollowRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // The refresh spinner doubles as the in-flight flag. A page is requested only
                    // when the list can't scroll further down, scrolling is idle, no load is
                    // running and more data may exist.
                    if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE && !refreshLayout.isRefreshing && !noMoreData) {
                        offset += 1
                        refreshLayout.isRefreshing = true
                        presenter.loadCaptions(this@FollowerCaptionActivity, "", appliedFilters, offset, true,followFollowingId)
                    }
                }
            })
        }
    }

    override fun updateList(captions: List<CaptionData>) {
        runOnUiThread {
            refreshLayout.isRefreshing = false
            captionsList.addAll(captions)
            // The inserted range starts at the old size: with 20 items and 10 new ones, the size
            // is 30 and positions 20 to 29 are inserted.
            captionFollowRecycler.adapter!!.notifyItemRangeInserted(captionsList.size - captions.size, captions.size)
        }
    }

    override fun onBottomReached(position: Int) {
        // The scroll-to-top button appears only after position 20, and its click listener is set
        // again each time.
        if(position > 20){
            scroll_to_top_fab.visibility = View.VISIBLE
            scroll_to_top_fab.setOnClickListener(this)
        }
        else
            scroll_to_top_fab.visibility = View.GONE
    }

    override fun noInternet() {
        showNoInternet()
        noInternetLayout.visibility = View.VISIBLE
        retryBtn.setOnClickListener(this)
    }

    override fun noItemFound() {
        runOnUiThread {
            // An empty list shows the no-items view; otherwise the empty result marks the end of
            // paging.
            if(captionsList.isEmpty())
            noItem.visibility = View.VISIBLE
            else
                noMoreData = true
            offset = 0
            refreshLayout.isRefreshing = false
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.retryBtn -> {
                noInternetLayout.visibility = View.GONE
                onRefresh()
            }
            R.id.scroll_to_top_fab ->{
                captionFollowRecycler.smoothScrollToPosition(0)
            }
        }
    }

    override fun onRefresh() {
        // The list is cleared before the notify call so the adapter sees it empty. The spinner is
        // set before the load so that scroll paging stays blocked.
        captionsList.clear()
        captionFollowRecycler.adapter?.notifyDataSetChanged()
        refreshLayout.isRefreshing = true
        noMoreData = false
        offset = 0
        presenter.loadCaptions(this, "", appliedFilters, offset, false,followFollowingId)
    }

    override fun onCaptionDeleted(pos: Int) {
        // pos must be a valid index in captionsList. Deleting the last caption shows the empty
        // view through noItemFound.
        captionsList.removeAt(pos)
        captionFollowRecycler.adapter?.notifyItemRemoved(pos)
        showToast(resources.getString(R.string.caption_deleted))
        if (captionsList.isEmpty())
            noItemFound()
    }

    override fun showAdmobAd(ad: NativeAd) {
        // The ad is kept in Constants, and every row whose caption is "AdCard" is rebound so that
        // it picks the ad up.
        Constants.admobObject = ad
        for (i in 0 until captionsList.size) {
            if (captionsList[i].caption.equals("AdCard")) {
                findViewById<RecyclerView>(R.id.captionFollowRecycler).adapter?.notifyItemChanged(i)
            }
        }
    }

    override fun showFanAd(ad: com.facebook.ads.NativeAd) {
        Constants.FANObject = ad
        // Only row 0 is refreshed, with the ad as payload, and nothing is notified when the list
        // is empty.
        for (i in 0 until captionsList.size) {
            if (i == 0) {
                findViewById<RecyclerView>(R.id.captionFollowRecycler).adapter?.notifyItemChanged(i,ad)
            }
        }
    }
}
