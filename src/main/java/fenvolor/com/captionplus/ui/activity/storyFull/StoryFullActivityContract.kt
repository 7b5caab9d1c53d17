/*
 * Declares what the story screen must show and what it can ask the presenter to load. The activity
 * calls the Presenter methods, and the presenter reports back through the View callbacks.
 */
package fenvolor.com.captionplus.ui.activity.storyFull

import android.content.Context

import fenvolor.com.captionplus.model.Story
import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object StoryFullActivityContract {

    interface View : BaseMvpView {
        fun showStoryById(story: List<Story>)
        fun showStories()
        fun updateList()
        fun noItemFound()
        fun noInternet()

    }

    interface Presenter : BaseMvpPresenter<View> {
        /**
         * The story activity always passes an empty storyId, loadMore true and includeCountry
         * false.
         */
        fun loadStory(context: Context, storyId: String, offset: Int, loadMore: Boolean, includeCountry: Boolean)
        fun loadStoryById(context: Context, storyId: String)

    }
}
