/*
 * Defines the MVP contract for hashtag categories: the presenter loads or filters categories given
 * a Context, and the view receives the resulting list through showHashcategories.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.contents.fragments.hashtagCategories

import android.content.Context

import fenvolor.com.captionplus.model.HashtagCategory
import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object HashtagCategoryContract {
    interface Presenter : BaseMvpPresenter<View> {
        fun loadHashtagCategories(context: Context)
        fun filterLocalCategories(context: Context)
    }

    interface View : BaseMvpView {
        fun showHashcategories(hastagCategories: List<HashtagCategory>)
    }
}
