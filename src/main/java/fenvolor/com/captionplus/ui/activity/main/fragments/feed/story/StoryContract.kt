/*
 * Defines the MVP pair for the story feed: the presenter loads or searches stories from an offset,
 * and the view receives story lists or one of three empty-state callbacks.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.feed.story

import android.content.Context

import fenvolor.com.captionplus.model.Story
import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object StoryContract {

    interface View : BaseMvpView {

        fun showStories(stories: List<Story>)

        fun updateStories(stories: List<Story>)

        fun noInternet()

        fun noSearchFound()

        fun noItemFound()
    }

    interface Presenter : BaseMvpPresenter<StoryContract.View> {

        fun loadStories(context: Context, offset: Int, loadMore: Boolean)

        fun searchStories(context: Context, searchTerm: String, offset: Int, loadMore: Boolean)
    }

}
