/*
 * Declares the two sides of the full-screen story screen: a presenter that loads story ideas by
 * page offset, and a view that sets up the pager and appends results.
 */
package fenvolor.com.captionplus.ui.activity.storyIdeasFull

import android.content.Context
import fenvolor.com.captionplus.model.StoryIdeas
import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object StoryIdeasFullContract {

    interface Presenter : BaseMvpPresenter<View> {
        fun loadStoryIdeas(context: Context, offset: Int)
    }

    interface View: BaseMvpView {
        fun updateList(storyIdeas: List<StoryIdeas>)
        fun showViewPager()
    }
}
