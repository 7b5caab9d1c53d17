/*
 * Declares the view and presenter roles for the full-screen story: the view renders one Story, and
 * the presenter shares it from an Activity.
 */
package fenvolor.com.captionplus.ui.activity.storyFull.fragment

import android.app.Activity
import fenvolor.com.captionplus.model.Story
import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object ArticleFullScreenFragmentContract {

    interface View : BaseMvpView {

        fun showArticles(storyList: Story)
    }

    interface Presenter : BaseMvpPresenter<View> {
        fun createDynamicLink(activity: Activity, storyData: Story)
    }

}
