/*
 * Shows story ideas full-screen in a swipeable pager that reads the list held on
 * StoryIdeasActivity and opens on the page given by the "pos" extra. When the user lands on the
 * second-to-last page, it raises the shared offset on StoryIdeasActivity and asks the presenter
 * for more. updateList then appends the new items to that same list and refreshes the pager. The
 * isLoading flag blocks a second request until results arrive.
 */
package fenvolor.com.captionplus.ui.activity.storyIdeasFull

import android.os.Bundle
import android.view.WindowManager
import androidx.viewpager.widget.ViewPager
import kotlinx.android.synthetic.main.activity_story_ideas_full.*
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.customView.CustomPageTransformer
import fenvolor.com.captionplus.model.StoryIdeas
import fenvolor.com.captionplus.mvp.BaseMvpActivity
import fenvolor.com.captionplus.ui.activity.storyIdeas.StoryIdeasActivity
import fenvolor.com.captionplus.utils.Constants

class StoryIdeasFullActivity : BaseMvpActivity<StoryIdeasFullContract.View, StoryIdeasFullPresenter>(),
        StoryIdeasFullContract.View, ViewPager.OnPageChangeListener {

    override var presenter: StoryIdeasFullPresenter = StoryIdeasFullPresenter()
    /**
     * Set when a page request goes out and cleared only in updateList, so repeated swipes near the
     * end don't ask for the same offset twice.
     */
    private var isLoading: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_story_ideas_full)
        // Lets the window draw past the screen decor so the story image can fill the display.
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        showViewPager()
    }

    override fun showViewPager() {
        // The adapter gets the shared list object itself, so items that updateList adds later show
        // up after notifyDataSetChanged.
        storyIdeaPager.adapter = StoryIdeasPagerAdapter(this, StoryIdeasActivity.storyIdeaList)
        storyIdeaPager.currentItem = intent.getIntExtra("pos", 0)
        storyIdeaPager.setPageTransformer(false, CustomPageTransformer())
        storyIdeaPager.addOnPageChangeListener(this)
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        // With 10 items, selecting index 8 triggers a load; the load is skipped once
        // StoryIdeasActivity reports noMoreData.
        if (position == StoryIdeasActivity.storyIdeaList.size - 2 && !StoryIdeasActivity.noMoreData) {
            if (!isLoading) {
                StoryIdeasActivity.offset++
                presenter.loadStoryIdeas(this, StoryIdeasActivity.offset)
                isLoading = true
            }
        }
    }


    override fun updateList(storyIdeas: List<StoryIdeas>) {
        isLoading = false
        StoryIdeasActivity.storyIdeaList.addAll(storyIdeas)
        storyIdeaPager.adapter?.notifyDataSetChanged()
        // Marks on StoryIdeasActivity that its shared list grew while this screen was open.
        StoryIdeasActivity.isListUpdated = true
    }
}
