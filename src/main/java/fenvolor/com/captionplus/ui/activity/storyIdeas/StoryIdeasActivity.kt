/*
 * Lists story ideas with swipe-to-refresh and a bottom-of-list check that asks for the next page.
 * The list, page offset and flags live in the companion object, so they are shared by every
 * instance of this screen and outlive any one of them. onCreate and onRefresh reset that state and
 * request page 0. The presenter answers through showStoryIdeas, updateStoryIdeas or noItemFound.
 */
package fenvolor.com.captionplus.ui.activity.storyIdeas

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import kotlinx.android.synthetic.main.activity_story_ideas.*
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.model.StoryIdeas
import fenvolor.com.captionplus.mvp.BaseMvpActivity
import fenvolor.com.captionplus.utils.ToolbarHelper

class StoryIdeasActivity : BaseMvpActivity<StoryIdeasContract.View, StoryIdeasPresenter>(), StoryIdeasContract.View, SwipeRefreshLayout.OnRefreshListener {

    override var presenter: StoryIdeasPresenter = StoryIdeasPresenter()

    companion object {
        // The adapter is given this same list object, so any change here shows up once the adapter
        // is notified.
        val storyIdeaList: ArrayList<StoryIdeas> = ArrayList()
        var offset = 0
        var noMoreData = false
        // When true, the next onResume redraws the whole list and clears the flag.
        var isListUpdated = false

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_story_ideas)
        // Attaches only once, so a second attachView call does not replace the view.
        if (!presenter.isViewAttached()) {
            presenter.attachView(this)
        }

        ToolbarHelper.setToolbar(this, "Story Ideas", true)
        refreshLayout.setOnRefreshListener(this)
        // The shared list is cleared before the first load, otherwise items from an earlier visit
        // would be shown again.
        storyIdeaList.clear()
        offset = 0
        noMoreData = false
        presenter.loadStoryIdeas(this, offset, false)

    }

    /**
     * Builds a new layout manager and adapter on every call. The scroll listeners are cleared
     * first so that repeated calls do not stack up listeners, each of which would bump the offset.
     */
    override fun showStoryIdeas(storyIdeas: List<StoryIdeas>) {
        refreshLayout.isRefreshing = false
        storyIdeaList.addAll(storyIdeas)
        noItem.visibility = View.GONE
        storyIdeasList.layoutManager = LinearLayoutManager(this)
        storyIdeasList.adapter = StoryIdeasAdapter(this, storyIdeaList)
        storyIdeasList.clearOnScrollListeners()
        storyIdeasList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // check for scroll down
                if (!recyclerView.canScrollVertically(1) && !refreshLayout.isRefreshing && !noMoreData) {
                    offset++
                    refreshLayout.isRefreshing = false
                    presenter.loadStoryIdeas(this@StoryIdeasActivity, offset, true)
                }
            }
        })
    }

    override fun updateStoryIdeas(storyIdeas: List<StoryIdeas>) {
        refreshLayout.isRefreshing = false
        // The insert range starts at the old size. For example, 10 items plus 5 new ones gives a
        // notify for positions 10 to 14.
        val start = storyIdeaList.size
        storyIdeaList.addAll(storyIdeas)
        storyIdeasList.adapter?.notifyItemRangeInserted(start, storyIdeas.size)
    }


    /**
     * An empty list shows the no-item view. A non-empty list means the paging has reached its end,
     * so further bottom-of-list requests stop.
     */
    override fun noItemFound() {
        if (storyIdeaList.isEmpty()) {
            noItem.visibility = View.VISIBLE
        } else {
            noMoreData = true
        }
        refreshLayout.isRefreshing = false
    }

    /**
     * Clears the list and notifies the adapter before reloading, so the RecyclerView never holds
     * positions past the end of the emptied list.
     */
    override fun onRefresh() {
        storyIdeaList.clear()
        offset = 0
        noMoreData = false
        storyIdeasList.adapter?.notifyDataSetChanged()
        presenter.loadStoryIdeas(this, offset, false)
    }

    override fun onResume() {
        super.onResume()
        if (isListUpdated) {
            isListUpdated = false
            storyIdeasList.adapter?.notifyDataSetChanged()
        }
    }
}
