/*
 * Shows stories full screen in a swipeable pager, either as one story fetched by the "story_id"
 * extra or as the shared Constants.storyList opened at the "current_pos" extra. Requests go to the
 * presenter, which answers through the contract callbacks: showStoryById or showStories to fill
 * the pager, updateList after more stories load, and noInternet on failure. Reaching the
 * second-to-last page asks the presenter for the next offset. A swipe hint is shown once, with a
 * flag kept in Prefs.
 */
package fenvolor.com.captionplus.ui.activity.storyFull

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View

import androidx.viewpager.widget.ViewPager

import kotlinx.android.synthetic.main.activity_full_story.*

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.model.Story
import fenvolor.com.captionplus.mvp.BaseMvpActivity
import fenvolor.com.captionplus.utils.Constants
import fenvolor.com.captionplus.utils.Prefs

class StoryFullActivity : BaseMvpActivity<StoryFullActivityContract.View, StoryFullActivityPresenter>(),
    StoryFullActivityContract.View,

    View.OnClickListener, ViewPager.OnPageChangeListener {

    override var presenter: StoryFullActivityPresenter = StoryFullActivityPresenter()
    /**
     * Page index of the feed sent to loadStory. It starts from the "offset" extra, grows by one
     * per load-more, and is reused by retry.
     */
    private var offset: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_full_story)
        // Attaches only when not already attached, so the presenter never holds the view twice.
        if (!presenter.isViewAttached()) {
            presenter.attachView(this)
        }
        close.setOnClickListener(this)
        // A non-empty "story_id" picks the single-story path. A missing or empty id falls through
        // to the shared list.
        if (intent.getStringExtra("story_id") != null && intent.getStringExtra("story_id")!!.length > 0) {

            progressBar.visibility = View.VISIBLE
            presenter.loadStoryById(this, intent.getStringExtra("story_id")!!)

        } else {
            offset = intent.getIntExtra("offset", 0)
            showStories()

        }
    }

    override fun showStories() {

        progressBar.visibility = View.GONE
        articleViewPager.adapter =
            ViewPagerAdapter(
                supportFragmentManager,
                Constants.storyList
            )
        // Keeps three pages on each side of the current one alive in memory.
        articleViewPager.offscreenPageLimit = 3
        articleViewPager.currentItem = intent.getIntExtra("current_pos", 0)
        articleViewPager.addOnPageChangeListener(this)
        // The flag is stored only when the delayed hint actually appears. If the activity closes
        // within the one second, the hint shows on a later visit.
        if (!Prefs.getBoolean("isSwipeReflected")) {
            Handler(Looper.getMainLooper()).postDelayed({
                instruction.visibility = View.VISIBLE
                instruction.setOnClickListener(this)
                Prefs.putBoolean("isSwipeReflected", true)
            }, 1000)
        }

    }


    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.instruction -> {
                instruction.visibility = View.GONE
            }
            R.id.retryBtn -> {
                noInternet.visibility = View.GONE
                // Repeats the same kind of request that led to noInternet, with the current offset
                // for the feed.
                if (intent.getStringExtra("story_id").isNullOrEmpty()) presenter.loadStory(this, "", offset, true, false)
                else presenter.loadStoryById(this, intent.getStringExtra("story_id")!!)
            }
            R.id.close -> {
                finish()
            }
        }
    }

    override fun showStoryById(story: List<Story>) {
        progressBar.visibility = View.GONE
        articleViewPager.adapter = ViewPagerAdapter(supportFragmentManager, story)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    /**
     * With 10 stories, selecting index 8 requests the next offset. This happens again on each
     * later selection of 8 while the size stays 10.
     */
    override fun onPageSelected(position: Int) {
        if (position == Constants.storyList.size - 2) {
            offset++
            presenter.loadStory(this, "", offset, true, false)
        }

    }

    /**
     * Any drag hides the hint.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        instruction.visibility = View.GONE
    }

    override fun updateList() {
        // Only notifies the adapter. New stories appear only through changes to the list it was
        // given.
        val adapter = articleViewPager.adapter
        adapter?.notifyDataSetChanged()
    }

    override fun noItemFound() {
    }

    override fun noInternet() {
        showNoInternet()
        noInternet.visibility = View.VISIBLE
        retryBtn.setOnClickListener(this)
    }
}
