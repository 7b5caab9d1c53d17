/*
 * Declares the story ideas screen's roles: the view gets a first page, later pages or an empty
 * result, and the presenter loads by page offset, with loadMore marking a later page.
 */
package fenvolor.com.captionplus.ui.activity.storyIdeas

import android.content.Context
import fenvolor.com.captionplus.model.StoryIdeas
import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object StoryIdeasContract {

    interface View : BaseMvpView {

        fun showStoryIdeas(storyIdeas: List<StoryIdeas>)
        fun updateStoryIdeas(storyIdeas: List<StoryIdeas>)
        fun noItemFound()

    }

    interface Presenter : BaseMvpPresenter<View> {

        fun loadStoryIdeas(context: Context, offset: Int, loadMore: Boolean)

    }
}
