/*
 * Shows a pull-to-refresh list of stories that loads more as you scroll, listing either all
 * stories or those matching a search term passed in the arguments. The fragment asks
 * StoryPresenter for the page at offset, and the presenter answers through the view callbacks.
 * showStories replaces the list and rebuilds the adapter, updateStories appends a page, and the
 * no-item and no-internet callbacks handle empty or failed results. Loaded items live in the
 * shared Constants.storyList, which is handed to the adapter, so it must be changed before the
 * adapter is notified. offset, searchTerm and noMoreData are the paging state shared by the scroll
 * listener, onRefresh and these callbacks.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.feed.story

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.model.Story
import fenvolor.com.captionplus.mvp.BaseMvpFragment
import fenvolor.com.captionplus.utils.Constants

class StoryFragment : BaseMvpFragment<StoryContract.View, StoryPresenter>(), StoryContract.View, View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener {

    /**
     * An empty value means all stories are browsed; when it is not empty, paging and refresh call
     * searchStories instead of loadStories.
     */
    private var searchTerm = ""

    /**
     * Page index sent to the presenter; it starts at 0, goes up by one for each page requested at
     * the bottom of the list, and onRefresh resets it to 0.
     */
    private var offset = 0
    /**
     * Set once a later page comes back empty, so the scroll listener stops asking for more;
     * onRefresh clears it.
     */
    private var noMoreData = false

    override var presenter: StoryPresenter = StoryPresenter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_story, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Attaching only when not yet attached keeps a repeated onViewCreated from attaching the
        // presenter twice.
        if (!presenter.isViewAttached()){
            presenter.attachView(this)
        }

        // set refresh listener to refresh layout
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)

        // set color scheme color to loading bar
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setColorSchemeColors(
            ContextCompat.getColor(
                requireContext(), R.color.colorPrimary)
        )

        // show loading bar
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = true

        // check arguments
        arguments?.getString("searchTerm")?.let {
            // getInstance always stores a term, so fragments built through it take this search
            // branch; the load branch runs only when no "searchTerm" argument exists.
            searchTerm = it
            presenter.searchStories(requireContext(), searchTerm, offset, false)
        }?: kotlin.run {
            presenter.loadStories(requireContext(), offset, false)
        }
    }

    override fun showStories(stories: List<Story>) {
        requireView().findViewById<View>(R.id.noItem).visibility = View.GONE

        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false

        // The shared list's contents are replaced here, while updateStories appends instead.
        Constants.storyList.clear()
        Constants.storyList.addAll(stories)

        // set adapter to recycler view
        requireView().findViewById<RecyclerView>(R.id.storyRecycler).layoutManager = LinearLayoutManager(context)
        // Clearing the pool and setting a fresh adapter drops item views bound to the old
        // contents.
        requireView().findViewById<RecyclerView>(R.id.storyRecycler).recycledViewPool.clear()
        requireView().findViewById<RecyclerView>(R.id.storyRecycler).adapter = StoryAdapter(
            Constants.storyList,
            requireActivity(),
            offset
        )

        // Removing earlier listeners first stops each showStories call from adding another pager,
        // which would request several pages per scroll.
        requireView().findViewById<RecyclerView>(R.id.storyRecycler).clearOnScrollListeners()
        requireView().findViewById<RecyclerView>(R.id.storyRecycler)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)

                    // Paging runs only when the list can't scroll further down, no load is running
                    // (the refresh spinner doubles as a busy flag) and the end hasn't been
                    // reached; for example, with offset 0 shown, reaching the bottom requests
                    // offset 1.
                    if (!recyclerView.canScrollVertically(1) && !requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing && !noMoreData) {
                        offset++
                        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = true

                        if (searchTerm.isNotEmpty()){
                            presenter.searchStories(requireContext(), searchTerm, offset, true)
                        }else {
                            // The third argument is true when paging, so the page is appended.
                            presenter.loadStories(requireContext(), offset, true)
                        }
                    }
                }
            })
    }

    override fun updateStories(stories: List<Story>) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false

        // With 10 items and 5 new ones the size becomes 15, so the inserted range starts at 15 - 5
        // = 10 with count 5; the add must come before that start is computed.
        Constants.storyList.addAll(stories)
        (requireView().findViewById<RecyclerView>(R.id.storyRecycler).adapter as StoryAdapter).offset = offset

        requireView().findViewById<RecyclerView>(R.id.storyRecycler).adapter?.notifyItemRangeInserted(Constants.storyList.size - stories.size, stories.size)
    }

    /**
     * Shows the no-internet layout and wires the retry button to onClick, which hides the layout
     * again and restarts from page 0.
     */
    override fun noInternet() {
        showNoInternet()
        requireView().findViewById<View>(R.id.noInternetLayout).visibility = View.VISIBLE

        requireView().findViewById<AppCompatButton>(R.id.retryBtn).setOnClickListener(this)
    }

    companion object{
        /**
         * The term travels in the arguments so that onViewCreated can read it.
         */
        fun getInstance(searchTerm: String): StoryFragment {
            val storyFragment =
                StoryFragment()
            val args = Bundle()
            args.putString("searchTerm", searchTerm)
            storyFragment.arguments = args

            return storyFragment
        }
    }

    override fun onRefresh() {
        // Paging goes back to the first page; in search mode the list isn't cleared here because
        // showStories replaces it when results arrive, while the load path clears it up front.
        requireView().findViewById<RecyclerView>(R.id.storyRecycler).adapter?.notifyDataSetChanged()
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = true
        noMoreData = false
        offset = 0

        if (searchTerm.isNotEmpty()){
            presenter.searchStories(requireContext(), searchTerm, offset, false)
        }else {
            Constants.storyList.clear()
            presenter.loadStories(requireContext(), offset, false)
        }
    }

    override fun onClick(v: View?) {
        if (v!!.id == R.id.retryBtn){
            requireView().findViewById<View>(R.id.noInternetLayout).visibility = View.GONE
            onRefresh()
        }
    }

    override fun noItemFound() {
        // An empty list means the first page had nothing, so the empty view is shown; otherwise a
        // later page came back empty, so paging stops.
        if (Constants.storyList.isEmpty()){
            requireView().findViewById<View>(R.id.noItem).visibility = View.VISIBLE
        }else {
            noMoreData = true
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
    }

    override fun noSearchFound() {
        // Search results are handled the same way as in noItemFound.
        if (Constants.storyList.isEmpty()){
            requireView().findViewById<View>(R.id.noItem).visibility = View.VISIBLE
        }else {
            noMoreData = true
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
    }
}
