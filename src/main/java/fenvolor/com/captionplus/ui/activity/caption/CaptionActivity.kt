/*
 * Shows a paged, filterable feed of captions for one category, together with a horizontal row of
 * its subcategories and optional sponsor and ad content. onCreate reads the category from the
 * intent, builds the starting filter list and asks the presenter for subcategories, the first
 * caption page and languages. The presenter answers through the view callbacks: showCaptions
 * replaces the list, updateList appends a page, and noItemFound ends paging. The scroll listener
 * raises offset to request further pages, while onRefresh resets offset and paging state and
 * reloads page zero. Filter changes arrive as sticky EventBus events while registered between
 * onStart and onStop; each one edits appliedFilters and then triggers onRefresh.
 */
package fenvolor.com.captionplus.ui.activity.caption

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.ads.nativead.NativeAd
import kotlinx.android.synthetic.main.activity_caption.*
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.adHelpers.InterstitialAdHelper
import fenvolor.com.captionplus.callbacks.DeleteCaptionCallback
import fenvolor.com.captionplus.callbacks.OnBottomReachedListener
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.firebase.FirebaseAnalyticsHelper
import fenvolor.com.captionplus.helper.ImageLoadingHelper
import fenvolor.com.captionplus.model.AppliedFilters
import fenvolor.com.captionplus.model.AuthEvent
import fenvolor.com.captionplus.model.CaptionCategory
import fenvolor.com.captionplus.model.CaptionData
import fenvolor.com.captionplus.model.InstaNameUpdatedEvent
import fenvolor.com.captionplus.model.RewardedVideoEvent
import fenvolor.com.captionplus.model.SubcategoryData
import fenvolor.com.captionplus.mvp.BaseMvpActivity
import fenvolor.com.captionplus.ui.dialogs.RewardDialog
import fenvolor.com.captionplus.ui.dialogs.filters.FiltersDialog
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.Prefs
import fenvolor.com.captionplus.utils.ToolbarHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the MVP view for CaptionPresenter and also handles clicks, pull-to-refresh,
 * bottom-reached and caption-deleted callbacks for its adapters.
 */
class CaptionActivity :
    BaseMvpActivity<CaptionContract.View, CaptionPresenter>(), CaptionContract.View,
    View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener,
    OnBottomReachedListener, DeleteCaptionCallback {

    /**
     * Backing list handed to CaptionsFeedFollowAdapter; it is changed in place and followed by the
     * matching notify call so the adapter's positions stay in step.
     */
    private val captionsList = ArrayList<CaptionData>()
    lateinit var captionCategory: CaptionCategory
    /**
     * Filter entries keyed by filterKey; this list is passed to the presenter, the subcategory
     * adapter and the filters dialog.
     */
    val appliedFilters = ArrayList<AppliedFilters>()
    /**
     * Set once a later page comes back empty; it stops scroll paging until onRefresh clears it.
     */
    var noMoreData = false
    /**
     * Page index sent to loadCaptions; the scroll listener raises it by one, and onRefresh and
     * noItemFound set it back to 0.
     */
    var offset = 0

    override var presenter: CaptionPresenter = CaptionPresenter()

    /**
     * Assigned in onCreateOptionsMenu, and must be assigned before onCaptionFilterChangeEvent
     * reads it to switch the filter icons.
     */
    private lateinit var menuToUse: Menu

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_caption)

        // Attaches the view only if it is not already attached, so the presenter is never attached
        // twice.
        if (!presenter.isViewAttached())
            presenter.attachView(this)

        if (intent != null) {
            // The "category" extra must hold a CaptionCategory, because the cast throws on any
            // other value or on null.
            captionCategory = intent.getSerializableExtra("category") as CaptionCategory

            // An optional subcategory name becomes the first filter, ahead of the defaults added
            // below.
            if (intent.getStringExtra("subcategory") != null) {
                appliedFilters.add(
                    AppliedFilters(
                        "sub_category_name",
                        intent.getStringExtra("subcategory")!!,
                        "",
                        "Add"
                    )
                )
            }

            ToolbarHelper.setToolbar(this, captionCategory.catName.capitalize(), true)
            // The sponsor banner appears for every contributor value except "editor".
            if (captionCategory.catContributor != "editor") {
                showSponserBanner()
            }

            presenter.loadAd(this)
            // Default filters that every request carries: contributed_by and sort_by.
            appliedFilters.add(AppliedFilters("contributed_by", "all", "all", "Add"))
            appliedFilters.add(
                AppliedFilters(
                    "sort_by",
                    "updated_at",
                    "created_at",
                    "Add"
                )
            )
            // Comma-separated list of the user's caption languages
            var langFilters = ""
            // Any failure while reading the stored user details is printed, and the request simply
            // goes out without a lang filter.
            try {
                val captionLangs = AppDataBase.getAppDatabase(this).captionDao()
                    .getUserDetails()
                    .userLang
                // When the user has no languages saved, no lang filter is added at all.
                if (captionLangs.isNotEmpty()) {
                    for (i in 0 until captionLangs.size) {
                        // Every name except the last gets a trailing comma; for example, languages
                        // a and b give "a,b".
                        if (i < captionLangs.size - 1)
                            langFilters += captionLangs[i].langName + ","
                        else
                            langFilters += captionLangs[i].langName
                    }
                    appliedFilters.add(AppliedFilters("lang", langFilters, langFilters, "Add"))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            refreshLayout.setOnRefreshListener(this)
            refreshLayout.setProgressBackgroundColorSchemeColor(
                ContextCompat.getColor(
                    this,
                    R.color.colorPrimary
                )
            )
            refreshLayout.setColorSchemeColors(
                ContextCompat.getColor(this, R.color.white)
            )
            // The spinner is shown before the first request, and while it spins the scroll
            // listener will not ask for another page.
            refreshLayout.isRefreshing = true

            presenter.loadSubCategories(captionCategory._id, this)
            presenter.loadCaptions(this, captionCategory.catName, appliedFilters, offset, false)
            presenter.loadLanguages(this)
        }

        // The interstitial is loaded even when there is no intent.
        InterstitialAdHelper.loadAd(this)
    }

    override fun showSponserBanner() {
        // Wrapped in runOnUiThread so the presenter can call this from any thread.
        runOnUiThread {
            sponsorBanner.visibility = View.VISIBLE
            sponsorBanner.setOnClickListener(this)
            sponsoredBy.text = captionCategory.catContributorName
            ImageLoadingHelper.urlToImageView(
                contributorIcon,
                captionCategory.catContributor,
                this
            )
        }
    }

    override fun showSubcategories(subcategories: List<SubcategoryData>) {
        runOnUiThread {

            val list = subcategories.toMutableList() as ArrayList<SubcategoryData>
            // An empty SubcategoryData goes in at index 0, so every real subcategory moves down by
            // one position in the adapter.
            list.add(0, SubcategoryData())
            subcategoryList.visibility = View.VISIBLE
            subcategoryList.layoutManager =
                LinearLayoutManager(
                    this,
                    LinearLayoutManager.HORIZONTAL,
                    false
                )
            subcategoryList.adapter =
                SubCategoriesAdapter(
                    list,
                    this,
                    appliedFilters
                )
        }
    }

    override fun showCaptions(captions: List<CaptionData>) {
        runOnUiThread {
            Prefs.putString(Constants.SUGGESTION_PREVIEW_IMAGE, "")
            // A fresh page replaces whatever was shown before, rather than being added to it.
            captionsList.clear()
            noItem.visibility = View.GONE
            refreshLayout.isRefreshing = false

            captionsList.addAll(captions)

            captionRecycler.layoutManager = LinearLayoutManager(this)
            // A new adapter is built on each call and receives the offset as it stands at that
            // moment.
            captionRecycler.adapter = CaptionsFeedFollowAdapter(captionsList, this, true, this, this, presenter, offset)

            // Loads the next page once the list is scrolled to the bottom
            captionRecycler.clearOnScrollListeners()
            // Old listeners are cleared just above, so each call leaves exactly one paging
            // listener on the list.
            captionRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // canScrollVertically(1) being false means the list is at its bottom edge; the
                    // idle, not-refreshing and noMoreData checks stop duplicate or pointless page
                    // requests.
                    if (!recyclerView.canScrollVertically(1)
                        && newState == RecyclerView.SCROLL_STATE_IDLE && !refreshLayout.isRefreshing && !noMoreData
                    ) {
                        // The offset goes up before the request, so the first scroll after page 0
                        // asks for page 1 and passes true, unlike the first load and onRefresh.
                        offset++
                        refreshLayout.isRefreshing = true
                        presenter.loadCaptions(
                            this@CaptionActivity,
                            captionCategory.catName,
                            appliedFilters,
                            offset,
                            true
                        )
                    }
                }
            })
        }
    }

    override fun updateList(captions: List<CaptionData>) {
        runOnUiThread {
            refreshLayout.isRefreshing = false

            // Appended rows start at the old size; with 20 rows and 10 new ones, positions 20 to
            // 29 are reported as inserted.
            val start = captionsList.size
            captionsList.addAll(captions)

            // Relies on showCaptions having already set an adapter, because the !! throws if none
            // exists.
            captionRecycler.adapter!!.notifyItemRangeInserted(start, captions.size)
        }
    }

    override fun showAdmobAd(ad: NativeAd) {
        var pos: Int
        // The ad is kept in the shared Constants field, and every row whose caption text is
        // "AdCard" is then rebound.
        Constants.admobObject = ad
        for (i in 0 until captionsList.size) {
            // Rows that are not "AdCard" hit continue, so only ad placeholder rows are notified.
            pos = if (captionsList[i].caption == "AdCard")
                i
            else
                continue
            captionRecycler?.adapter?.notifyItemChanged(pos)
        }
    }

    override fun showFanAd(ad: com.facebook.ads.NativeAd) {
        var pos: Int
        var key = false
        Constants.FANObject = ad
        for (i in 0 until captionsList.size) {
            // key becomes true on the first pass, so only position 0 is notified, with the ad as
            // payload; an empty list notifies nothing.
            if (!key) {
                pos = i
                key = true
            } else
                continue
            captionRecycler?.adapter?.notifyItemChanged(pos, ad)
        }
    }

    override fun onBottomReached(position: Int) {
        // The scroll-to-top button shows only once the reported position is past 20; its click
        // listener is set again each time.
        if (position > 20) {
            scroll_to_top_fab.visibility = View.VISIBLE
            scroll_to_top_fab.setOnClickListener(this)
        } else
            scroll_to_top_fab.visibility = View.GONE
    }

    override fun noInternet() {
        runOnUiThread {
            showNoInternet()
            noInternetLayout.visibility = View.VISIBLE
            retryBtn.setOnClickListener(this)
        }
    }

    override fun noItemFound() {
        runOnUiThread {
            // With nothing loaded this shows the empty placeholder; otherwise it marks the end of
            // paging. In both cases offset returns to 0.
            if (captionsList.isEmpty())
                noItem.visibility = View.VISIBLE
            else
                noMoreData = true
            offset = 0
            refreshLayout.isRefreshing = false
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Retry hides the error, reloads the subcategories and then reloads captions from page
            // zero through onRefresh.
            R.id.retryBtn -> {
                noInternetLayout.visibility = View.GONE
                presenter.loadSubCategories(captionCategory._id, this)
                onRefresh()
            }
            R.id.sponsorBanner -> {
                try {
                    FirebaseAnalyticsHelper.logEvent(
                        captionCategory.catContributorName,
                        captionCategory.catContributorName,
                        "Sponsor",
                        this
                    )
                    // Opens the contributor link in any app that handles ACTION_VIEW; if the link
                    // cannot be parsed or no app handles it, the exception is printed.
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(captionCategory.catContributorLink)
                        )
                    )

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            R.id.scroll_to_top_fab -> {
                captionRecycler.smoothScrollToPosition(0)
            }
        }
    }

    override fun onRefresh() {
        runOnUiThread {
            // The list is emptied and the adapter told before the new request, so old rows vanish
            // at once and paging state starts over.
            captionsList.clear()
            captionRecycler.adapter?.notifyDataSetChanged()
            refreshLayout.isRefreshing = true
            noMoreData = false
            offset = 0
            presenter.loadCaptions(this, captionCategory.catName, appliedFilters, offset, false)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_caption_filter, menu)
        menuToUse = menu
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.filter -> {
                // Both menu items open the same dialog; having two items only lets the toolbar
                // show whether non-default filters are on.
                FiltersDialog.getInstance(appliedFilters).show(supportFragmentManager, "")
                true
            }
            R.id.filter_active -> {
                FiltersDialog.getInstance(appliedFilters).show(supportFragmentManager, "")
                true
            }
            else -> false
        }
    }

    override fun onStart() {
        super.onStart()
        // While registered, sticky events posted while the activity was stopped are still
        // delivered.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onCaptionDeleted(pos: Int) {
        runOnUiThread {
            captionsList.removeAt(pos)
            captionRecycler.adapter?.notifyItemRemoved(pos)
            showToast(resources.getString(R.string.caption_deleted))
            if (captionsList.isEmpty())
                noItemFound()
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onCaptionFilterChangeEvent(event: AppliedFilters) {
        // The handler acts only when a sticky copy was still stored; removing it keeps the same
        // change from being applied again on the next onStart.
        val filterEvent = EventBus.getDefault().removeStickyEvent(AppliedFilters::class.java)
        if (filterEvent != null) {
            // "Add" replaces every entry that has the same key, or appends the entry when the key
            // is new, and then switches to the active icon.
            when (event.optype == "Add") {
                true -> {
                    var hasKey = false
                    for (i in 0 until appliedFilters.size) {
                        if (appliedFilters[i].filterKey == event.filterKey) {
                            hasKey = true
                        }
                    }

                    if (hasKey) {
                        for (i in 0 until appliedFilters.size) {
                            if (appliedFilters[i].filterKey == event.filterKey) {
                                appliedFilters[i] = event
                            }
                        }
                    } else
                        appliedFilters.add(event)

                    menuToUse.findItem(R.id.filter).setVisible(false)
                    menuToUse.findItem(R.id.filter_active).setVisible(true)
                }

                else -> {
                    if (event.optype == "Remove") {
                        // "Remove" drops every entry with that key before the remaining filters
                        // decide which icon shows.
                        appliedFilters.removeAll { it.filterKey == event.filterKey }

                        // Show the active filter icon while any non-default filter remains
                        for (i in 0 until appliedFilters.size) {
                            // Each recognised entry sets the icons in list order, so the last
                            // matching entry wins; values not listed here leave the icons
                            // unchanged.
                            when (appliedFilters[i].filterKey) {
                                "contributed_by" -> {
                                    when (appliedFilters[i].filterValue) {
                                        "all" -> {
                                            menuToUse.findItem(R.id.filter).setVisible(true)
                                            menuToUse.findItem(R.id.filter_active)
                                                .setVisible(false)
                                        }

                                        "ugc" -> {
                                            menuToUse.findItem(R.id.filter).setVisible(false)
                                            menuToUse.findItem(R.id.filter_active)
                                                .setVisible(true)
                                        }

                                        "CaptionPlus" -> {
                                            menuToUse.findItem(R.id.filter).setVisible(false)
                                            menuToUse.findItem(R.id.filter_active)
                                                .setVisible(true)
                                        }
                                    }
                                }
                                "country" -> {
                                    menuToUse.findItem(R.id.filter).setVisible(false)
                                    menuToUse.findItem(R.id.filter_active).setVisible(true)
                                }
                                "sort_by" -> {
                                    when (appliedFilters[i].filterValue) {
                                        "copies" -> {
                                            menuToUse.findItem(R.id.filter).setVisible(false)
                                            menuToUse.findItem(R.id.filter_active).setVisible(true)
                                        }
                                        "shares" -> {
                                            menuToUse.findItem(R.id.filter).setVisible(false)
                                            menuToUse.findItem(R.id.filter_active).setVisible(true)
                                        }
                                        "favourites" -> {
                                            menuToUse.findItem(R.id.filter).setVisible(false)
                                            menuToUse.findItem(R.id.filter_active).setVisible(true)
                                        }
                                        "created_at" -> {
                                            menuToUse.findItem(R.id.filter).setVisible(false)
                                            menuToUse.findItem(R.id.filter_active).setVisible(true)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // The subcategory row is redrawn only when the subcategory filter itself changed.
            if (event.filterKey == "sub_category_name") {
                subcategoryList.adapter?.notifyDataSetChanged()
            }
            // Every applied change reloads the feed from page zero.
            onRefresh()
        }
    }

    override fun onResume() {
        super.onResume()
        // A caption edited elsewhere is handed over through Constants; it is merged in here and
        // cleared afterwards, so it is applied only once.
        if (Constants.updatedCaption != null) {

            var matchPos = -1
            captionsList.forEachIndexed { i, caption ->
                run {
                    if (matchPos == -1 && caption.captionId == Constants.updatedCaption!!.captionId) {
                        matchPos = i
                        // This return only ends the current lambda call; the matchPos == -1 test
                        // is what keeps later rows with the same id from replacing the first
                        // match.
                        return@forEachIndexed
                    }
                }
            }
            if (matchPos > -1) {
                captionsList[matchPos] = Constants.updatedCaption!!
                captionRecycler.adapter?.notifyItemChanged(matchPos)
            }
            Constants.updatedCaption = null
        }
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onRewardEvent(event: RewardedVideoEvent) {
        // Uses the same remove-then-act pattern as the filter handler, so one reward result opens
        // at most one dialog.
        val rewardEvent = EventBus.getDefault().removeStickyEvent(RewardedVideoEvent::class.java)
        if (rewardEvent != null) {
            if (event.isVideoCompleted) {
                val mDialog =
                    RewardDialog.getInstance(RewardDialog.RewardType.CAPTION_COPY_REWARD.name)
                mDialog.show(supportFragmentManager, mDialog.tag)
            } else {
                showSnackbar(
                    this,
                    "You have cancelled the video without completing it."
                )
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAuthStateChanged(event: AuthEvent) {
        if (event.isLoggedIn) {
            // Rebinds the single row whose position was stored in
            // Constants.POSITION_FOR_CAPTION_COMPLETION.
            captionRecycler.adapter?.notifyItemChanged(Constants.POSITION_FOR_CAPTION_COMPLETION)
            Log.d("Dp ", "insta resume position" + Constants.POSITION_FOR_CAPTION_COMPLETION)
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onInstaNameUpdated(event: InstaNameUpdatedEvent) {
        // removeStickyEvent runs first, so the sticky event is removed even when isLogin is false.
        if (EventBus.getDefault().removeStickyEvent(InstaNameUpdatedEvent::class.java) != null && event.isLogin) {
            captionRecycler.adapter?.notifyItemChanged(Constants.POSITION_FOR_CAPTION_COMPLETION)
        }
    }

}
