/*
 * Supplies story ideas from a local StoryIdeasPojo instead of a remote source, and only does so
 * for first loads.
 */
package fenvolor.com.captionplus.ui.activity.storyIdeas

import android.content.Context
import fenvolor.com.captionplus.model.StoryIdeasPojo
import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl

class StoryIdeasPresenter : BaseMvpPresenterImpl<StoryIdeasContract.View>(), StoryIdeasContract.Presenter {

    override fun loadStoryIdeas(context: Context, offset: Int, loadMore: Boolean) {
        // With loadMore true, no view callback is made at all.
        if (!loadMore) {
            mView?.showStoryIdeas(StoryIdeasPojo().storyIdeas())
        }
    }

}
