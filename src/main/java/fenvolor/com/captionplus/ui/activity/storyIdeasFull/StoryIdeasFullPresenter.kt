package fenvolor.com.captionplus.ui.activity.storyIdeasFull

import android.content.Context
import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl

/**
 * Presenter for the full-screen story screen, bound to its View through BaseMvpPresenterImpl and
 * called with the context and page offset the activity supplies.
 */
class StoryIdeasFullPresenter : BaseMvpPresenterImpl<StoryIdeasFullContract.View>(), StoryIdeasFullContract.Presenter {
    override fun loadStoryIdeas(context: Context, offset: Int) {

    }
}
