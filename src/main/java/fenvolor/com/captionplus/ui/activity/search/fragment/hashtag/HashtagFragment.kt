/*
 * Shows hashtag results for a term passed in its arguments, loads further pages as the list
 * reaches its bottom, and shows related suggestions that the user can select to copy or send to
 * analytics. The fragment drives a HashtagPresenter and gets its answers through the contract
 * callbacks. showHashtags builds the list and asks for suggestions, updateList appends pages,
 * noItemFound either shows the empty state or marks the end, and showSuggestions fills the grid.
 * Selections arrive as sticky EventBus events while the fragment is started. onRefresh resets all
 * paging and list state before searching again from offset 0.
 */
package fenvolor.com.captionplus.ui.activity.search.fragment.hashtag

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.model.Edges
import fenvolor.com.captionplus.model.SelectHashtagEvent
import fenvolor.com.captionplus.model.TagDetail
import fenvolor.com.captionplus.mvp.BaseMvpFragment
import fenvolor.com.captionplus.ui.activity.hashtag.HashtagAdapter
import fenvolor.com.captionplus.ui.activity.hashtagAnalytics.HashtagAnalyticsActivity
import fenvolor.com.captionplus.utils.Config
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HashtagFragment : BaseMvpFragment<HashtagContract.View, HashtagPresenter>(), HashtagContract.View,
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    override var presenter: HashtagPresenter  = HashtagPresenter()
    /**
     * Backs the suggestion grid adapter, which holds this same list, so it is cleared and appended
     * in place rather than replaced.
     */
    private val suggestedTags = ArrayList<Edges>()
    private val hashtagList = ArrayList<TagDetail>()
    /**
     * Names of the suggested hashtags in arrival order, sent to the analytics screen.
     */
    private val tags = ArrayList<String>()
    /**
     * Shared with SuggestedTagsAdapter, toggled by selection events and emptied after copying.
     */
    private val selectedHashtags = ArrayList<String>()
    private var searchTerm = ""
    private var offset = 0
    /**
     * Set once a later page comes back empty, which stops further paging until onRefresh.
     */
    private var noMoreData = false
    /**
     * Blocks a second page request until a presenter callback clears it.
     */
    private var loadingMore = false

    override fun showHashtags(hashtags: List<TagDetail>) {
        hashtagList.addAll(hashtags)
        requireView().findViewById<RecyclerView>(R.id.hashtagRecycler).layoutManager =
                LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.hashtagRecycler).adapter =
                HashtagAdapter(hashtagList, requireActivity())
        // Old listeners are removed first, so repeated calls leave only one paging listener
        // attached.
        requireView().findViewById<RecyclerView>(R.id.hashtagRecycler).clearOnScrollListeners()
        requireView().findViewById<RecyclerView>(R.id.hashtagRecycler)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Load the next page once the list reaches its bottom
                    if (!recyclerView.canScrollVertically(1)) {
                        if (!noMoreData && !loadingMore) {
                            loadingMore = true
                            // offset rises before the request, so the first page fetched by
                            // scrolling is 1, after the initial 0.
                            offset += 1
                            presenter.searchHashtags(requireContext(), searchTerm, offset, true)
                        }
                    }
                }

            })
        // A comma-separated term is split for suggestions: "cat,dog" gives ["cat", "dog"]. split
        // keeps spaces, so "cat, dog" gives "cat" and " dog".
        val relatedHashtags = ArrayList<String>()
        if (searchTerm.contains(",")) {
            relatedHashtags.addAll(searchTerm.split(","))
        } else {
            relatedHashtags.add(searchTerm)
        }
        presenter.loadSuggestedHashtags(relatedHashtags,requireContext())
    }
    /**
     * Notifies only the new range. With 20 items listed and a page of 10 added, size is 30 and
     * positions 20 to 29 are inserted.
     */
    override fun updateList(hashtags: List<TagDetail>) {
        loadingMore = false
        hashtagList.addAll(hashtags)

        requireView().findViewById<RecyclerView>(R.id.hashtagRecycler).adapter?.notifyItemRangeInserted(
                hashtagList.size - hashtags.size, hashtags.size)
    }
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_hashtag, container, false)
    }

    companion object {
        /**
         * Stores the term under the "searchTerm" key that onViewCreated reads back.
         */
        fun getInstance(searchTerm: String): HashtagFragment {
            val fragment = HashtagFragment()

            val bundle = Bundle()
            bundle.putString("searchTerm", searchTerm)
            fragment.arguments = bundle

            return fragment
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bundle = this.arguments
        if (bundle != null) {
            // The arguments must carry "searchTerm", as getInstance sets it, because the !! throws
            // on null.
            searchTerm = bundle.getString("searchTerm",)!!
           presenter.searchHashtags(requireContext(), searchTerm, offset, false)

        }
    }

    /**
     * Clearing loadingMore lets paging resume. Retry goes through onClick, which hides this layout
     * and calls onRefresh.
     */
    override fun noInternet() {
        loadingMore = false
        showNoInternet()
        requireView().findViewById<View>(R.id.noInternetLayout).visibility = View.VISIBLE
        requireView().findViewById<AppCompatButton>(R.id.retryBtn).setOnClickListener(this)
    }

    /**
     * Emptying suggestedTags makes the next showSuggestions rebuild the grid. Emptying tags keeps
     * analytics limited to the new suggestions.
     */
    override fun onRefresh() {
        hashtagList.clear()
        requireView().findViewById<RecyclerView>(R.id.hashtagRecycler).adapter?.notifyDataSetChanged()
        suggestedTags.clear()
        tags.clear()
        requireView().findViewById<RecyclerView>(R.id.suggestedHashtags).adapter?.notifyDataSetChanged()
        noMoreData = false
        loadingMore = false
        offset = 0
        presenter.searchHashtags(requireContext(), searchTerm, offset, false)
    }

    /**
     * An empty answer means no match when nothing is listed yet and the end of paging otherwise.
     * In the first case, suggestions are still requested from the term's parts.
     */
    override fun noItemFound() {
        loadingMore = false
        if (hashtagList.isEmpty()) {
            requireView().findViewById<View>(R.id.noItem).visibility = View.VISIBLE
            val relatedHashtags = ArrayList<String>()
            if (searchTerm.contains(",")) {
                relatedHashtags.addAll(searchTerm.split(","))
            } else {
                relatedHashtags.add(searchTerm)
            }
            presenter.loadSuggestedHashtags(relatedHashtags,requireContext())
        } else {
            noMoreData = true
        }
    }

    /**
     * An empty suggestedTags marks the first batch, which hides the no-item view and sets up a
     * three-column staggered grid. Later batches are appended, and only their range is notified.
     * tags grows alongside, so it stays in step with suggestedTags.
     */
    override fun showSuggestions(hashtags: List<Edges>) {
        if (suggestedTags.isEmpty()) {
            suggestedTags.addAll(hashtags)
            requireView().findViewById<View>(R.id.noItem).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.relatedTags).visibility = View.VISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.hashtaganalytics).setOnClickListener(this)
            requireView().findViewById<RecyclerView>(R.id.suggestedHashtags).layoutManager =
                    StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
            requireView().findViewById<RecyclerView>(R.id.suggestedHashtags).adapter =
                    SuggestedTagsAdapter(suggestedTags, selectedHashtags, requireActivity())
        } else {
            suggestedTags.addAll(hashtags)
            requireView().findViewById<RecyclerView>(R.id.suggestedHashtags).adapter?.notifyItemRangeInserted(
                    suggestedTags.size - hashtags.size, hashtags.size
            )
        }
        for (i in hashtags.indices) {
            tags.add(hashtags[i].node.name)
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.retryBtn -> {
                requireView().findViewById<View>(R.id.noInternetLayout).visibility =
                    View.GONE
                onRefresh()
            }

            R.id.hashtaganalytics -> {
                val openAnalytics = Intent(requireActivity(), HashtagAnalyticsActivity::class.java)
                // Sends the names of all suggestions, not just the user's selection.
                openAnalytics.putExtra("Hashtags", tags)
                requireActivity().startActivity(openAnalytics)
            }

            R.id.copyHashtags -> {
                // The selection is joined by spaces, so ["a", "b"] becomes "a b". Afterwards the
                // selection is cleared and the copy button is hidden.
                Config.copyString(
                    requireContext(),
                    TextUtils.join(" ", selectedHashtags),
                    "Hashtags copied to clipboard"
                )
                selectedHashtags.clear()
                requireView().findViewById<AppCompatImageView>(R.id.copyHashtags).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.suggestedHashtags).adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration only between onStart and onStop means selections posted while stopped wait
        // as sticky events and are delivered on the next start.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onHashtagSelectedEvent(event: SelectHashtagEvent) {
        // Removing the sticky event first means each selection is applied once. If the event was
        // already removed, null comes back and the toggle is skipped.
        val selectHandtagEvent =
            EventBus.getDefault().removeStickyEvent(SelectHashtagEvent::class.java)

        if (selectHandtagEvent != null) {
            // Acts as a toggle, so selecting the same hashtag twice removes it.
            if (selectedHashtags.contains(event.hashtag)) {
                selectedHashtags.remove(event.hashtag)
            } else {
                selectedHashtags.add(event.hashtag)
            }
            requireView().findViewById<RecyclerView>(R.id.suggestedHashtags).adapter?.notifyDataSetChanged()
            // The copy button and its click listener exist only while something is selected.
            if (selectedHashtags.isNotEmpty()) {
                requireView().findViewById<AppCompatImageView>(R.id.copyHashtags).visibility = View.VISIBLE
                requireView().findViewById<AppCompatImageView>(R.id.copyHashtags).setOnClickListener(this)
            } else {
                requireView().findViewById<AppCompatImageView>(R.id.copyHashtags).visibility = View.GONE
                requireView().findViewById<AppCompatImageView>(R.id.copyHashtags).setOnClickListener(null)

            }
        }
    }
}
