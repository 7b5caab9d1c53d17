/*
 * Shows the hashtags of one category, which arrives in the intent, and loads them page by page
 * from the presenter. Loading starts once the shared-element enter transition ends, or at once
 * when none runs. The first page builds the list through showHashTags; later pages come on
 * scrolling to the bottom and go through updateList, while offset counts pages and noItemFound
 * stops paging. Sticky events received while the activity is started toggle entries in
 * selectedHashtags, which the copy button joins onto the clipboard. Refresh and retry clear the
 * list and reload from page zero.
 */
package fenvolor.com.captionplus.ui.activity.hashtag

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.transition.Transition
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlinx.android.synthetic.main.activity_hashtag.*
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.firebase.FirebaseAnalyticsHelper
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.model.Edges
import fenvolor.com.captionplus.model.HashtagCategory
import fenvolor.com.captionplus.model.RewardedVideoEvent
import fenvolor.com.captionplus.model.SelectHashtagEvent
import fenvolor.com.captionplus.model.TagDetail
import fenvolor.com.captionplus.mvp.BaseMvpActivity
import fenvolor.com.captionplus.ui.activity.hashtagAnalytics.HashtagAnalyticsActivity
import fenvolor.com.captionplus.ui.activity.search.fragment.hashtag.SuggestedTagsAdapter
import fenvolor.com.captionplus.ui.dialogs.RewardDialog
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.ToolbarHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Serves as the presenter's view and listens to its own clicks, pull-to-refresh and the enter
 * transition; attachView in onCreate runs before any load call reaches the presenter.
 */
class HashtagActivity: BaseMvpActivity<HashtagContract.View, HashtagPresenter>(), HashtagContract.View,
    View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, Transition.TransitionListener {

    override var presenter: HashtagPresenter = HashtagPresenter()

    /**
     * Set in onCreate only when an intent is present; every later method reads it without a check.
     */
    private lateinit var hashtagCategory: HashtagCategory
    /**
     * Backing list handed to SuggestedTagsAdapter, so it must be filled before that adapter is
     * created.
     */
    private val suggestedTags = arrayListOf<Edges>()
    /**
     * Names of the suggested tags, passed as an extra to the analytics screen.
     */
    private val tags = arrayListOf<String>()
    /**
     * Backing list of HashtagAdapter; it grows by one page per load and is cleared on refresh.
     */
    private val hashtagList = arrayListOf<TagDetail>()
    /**
     * A page index, not an item count: 0 for the first page, raised by 1 for each page loaded on
     * scroll.
     */
    private var offset = 0
    /**
     * Shared with SuggestedTagsAdapter so it can mark selected tags; it is cleared after copying.
     */
    private val selectedHashtags = arrayListOf<String>()
    /**
     * Set when an empty page arrives after items exist, and blocks further scroll loads until a
     * refresh resets it.
     */
    private var noMoreData = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hashtag)
        if (!presenter.isViewAttached()) {
            presenter.attachView(this)
        }
        if (intent != null) {
            // The intent must carry a HashtagCategory under the key "category".
            hashtagCategory = intent.getSerializableExtra("category") as HashtagCategory
            ToolbarHelper.setLightToolbar(this, hashtagCategory.hashcatName.capitalize(), true)
            ImageLoadingHelper.loadImageWithBlurEffect(hashtagCover, hashtagCategory.hashdefaultImg, this)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The listener calls onTransitionEnd when the animation ends, and that call starts
                // loading.
                window.sharedElementEnterTransition.addListener(this)
            }
        }
    }

    /**
     * On API 26 and up, loading waits until the shared-element enter transition has finished, so the spinner and
     * list updates do not interfere with the animation.
     */
    override fun onTransitionEnd(transition: Transition?) {
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimary))
        refreshLayout.setOnRefreshListener(this)
        refreshLayout.isRefreshing = true
        // The sponsor banner is shown only when the contributor is neither of the two listed
        // values.
        if(hashtagCategory.hashcatContributor != "CaptionPlus" && hashtagCategory.hashcatContributor != "editor"){
            showSponsorBanner()
        }
        // The last argument is false here and on refresh, and true for pages loaded on scroll.
        presenter.loadHashTags(this, hashtagCategory.hashcatName, offset, false)
    }

    override fun showSponsorBanner() {
        sponsorBanner.visibility = View.VISIBLE
        sponsorBanner.setOnClickListener(this)
        sponsoredBy.text = hashtagCategory.hashcatContributorName
        ImageLoadingHelper.urlToImageView(contributorIcon, hashtagCategory.hashcatContributor, this)
    }
    /**
     * Started without a scene transition (or recreated), no shared-element enter runs, so loading
     * starts at once. Below API 26 loading always starts here.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !isActivityTransitionRunning) onTransitionEnd(null)
    }

    override fun onTransitionStart(transition: Transition?) {
    }

    override fun showHashTags(hashtags: List<TagDetail>) {
        hashtagList.addAll(hashtags)
        noItem.visibility = View.GONE
        refreshLayout.isRefreshing = false
        // Each call rebuilds the layout manager and adapter over the whole list; clearing the
        // scroll listeners first keeps exactly one paging listener attached.
        hashtagRecycler.layoutManager = LinearLayoutManager(this)
        hashtagRecycler.adapter = HashtagAdapter(hashtagList, this)
        hashtagRecycler.clearOnScrollListeners()
        hashtagRecycler.addOnScrollListener(object: RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // canScrollVertically(1) is false at the bottom, and the isRefreshing check stops
                // a second request while one is pending; for example, the first bottom hit after
                // page 0 requests offset 1.
                if(!recyclerView.canScrollVertically(1) && !refreshLayout.isRefreshing && !noMoreData){
                    offset += 1
                    refreshLayout.isRefreshing = true
                    presenter.loadHashTags(this@HashtagActivity, hashtagCategory.hashcatName, offset, true)
                }
            }
        })
        // Suggestions are requested after each first-page show, but showSuggestions ignores every
        // batch after the first.
        presenter.loadSuggestedHashtags(hashtagCategory.hashcatName, this)
    }

    override fun updateList(hashtags: List<TagDetail>) {
        refreshLayout.isRefreshing = false
        // The start index is taken before appending so that the notified range matches the new
        // rows; 20 rows plus 10 new ones gives notifyItemRangeInserted(20, 10).
        val start = hashtagList.size
        hashtagList.addAll(hashtags)
        hashtagRecycler.adapter?.notifyItemRangeInserted(start, hashtags.size)
    }

    override fun showSuggestions(hashtags: List<Edges>) {
        // Once the adapter exists, later batches are dropped, so suggestedTags and tags hold only
        // the first batch.
        if(suggestedHashtags.adapter != null)  return
        suggestedTags.addAll(hashtags)
        if(suggestedHashtags.adapter == null){
            relatedTags.visibility = View.VISIBLE
            hashtaganalytics.setOnClickListener(this)
            suggestedHashtags.layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.HORIZONTAL)
            suggestedHashtags.adapter = SuggestedTagsAdapter(suggestedTags, selectedHashtags, this)
        }
        else{
            suggestedHashtags.adapter?.notifyItemInserted(suggestedTags.size -1)
        }
        repeat(hashtags.size){
            tags.add(hashtags[it].node.name)
        }
    }

    override fun noInternet() {
        showNoInternet()
        // The retry button hides this layout and reloads through onRefresh.
        noInternetLayout.visibility = View.VISIBLE
        retryBtn.setOnClickListener(this)
    }

    override fun onRefresh() {
        refreshLayout.isRefreshing = true
        // Starts again from the first page.
        hashtagList.clear()
        // Notifying the adapter before the reload keeps it from holding positions that the cleared
        // list no longer has.
        hashtagRecycler.adapter?.notifyDataSetChanged()
        noMoreData = false
        offset = 0
        presenter.loadHashTags(this, hashtagCategory.hashcatName, offset, false)
    }
    override fun noItemFound() {
        // An empty result on the first page shows the empty state; on a later page it only ends
        // paging.
        if(hashtagList.isEmpty()) noItem.visibility = View.VISIBLE
        else noMoreData = true
        refreshLayout.isRefreshing = false
    }

    override fun onClick(v: View?) {
        when(v!!.id){
            R.id.copyHashtags -> {
                // Joins with spaces, so ["#a", "#b"] becomes "#a #b". Clearing the selection and
                // notifying the adapter afterwards removes the highlights.
                Config.copyString(this, TextUtils.join(" ", selectedHashtags), "Hashtags copied to clipboard")
                selectedHashtags.clear()
                copyHashtags.hide()
                suggestedHashtags.adapter?.notifyDataSetChanged()
            }
            R.id.sponsorBanner -> {
                try {
                    // An exception from logging, parsing the link or starting the activity is
                    // caught and printed, so the tap does nothing more.
                    FirebaseAnalyticsHelper.logEvent(hashtagCategory.hashcatContributorName, hashtagCategory.hashcatContributorName, "Sponsor",this)
                    val loadlink = Uri.parse(hashtagCategory.hashcatContributorLink)
                    startActivity(Intent(Intent.ACTION_VIEW, loadlink))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            R.id.retryBtn -> {
                noInternetLayout.visibility = View.GONE
                onRefresh()
            }
            R.id.hashtaganalytics -> {
                val intent = Intent(this, HashtagAnalyticsActivity::class.java)
                // The ArrayList of suggestion names is passed as a serializable extra.
                intent.putExtra("Hashtags", tags)
                startActivity(intent)
            }
        }
    }

    override fun onTransitionCancel(transition: Transition?) {
    }

    override fun onTransitionPause(transition: Transition?) {
    }

    override fun onTransitionResume(transition: Transition?) {
    }

    override fun onStart() {
        super.onStart()
        // Registering in onStart and unregistering in onStop means sticky events posted while
        // stopped are delivered on the next start.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onHashtagSelectedEvent(event: SelectHashtagEvent){
        // removeStickyEvent returns null when the event was already taken, so each sticky event is
        // handled once. A second selection of the same tag removes it from the list.
        EventBus.getDefault().removeStickyEvent(SelectHashtagEvent::class.java) ?: return
        if(selectedHashtags.contains(event.hashtag)) selectedHashtags.remove(event.hashtag)
        else selectedHashtags.add(event.hashtag)
        suggestedHashtags.adapter?.notifyDataSetChanged()
        if(selectedHashtags.isNotEmpty()) {
            copyHashtags.show()
            copyHashtags.setOnClickListener(this)
        }
        else copyHashtags.hide()
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onRewardEvent(event: RewardedVideoEvent){
        // Uses the same once-only pattern: a completed video opens the reward dialog, and an
        // unfinished one shows a snackbar.
        EventBus.getDefault().removeStickyEvent(RewardedVideoEvent::class.java) ?: return
        if(event.isVideoCompleted){
            val dialogRewardFragment = RewardDialog.getInstance(RewardDialog.RewardType.HASHTAG_COPY_REWARD.name)
            dialogRewardFragment.show(supportFragmentManager, dialogRewardFragment.tag)
        }
        else showSnackbar(this, "You have cancelled the video without completing it.")
    }

}
