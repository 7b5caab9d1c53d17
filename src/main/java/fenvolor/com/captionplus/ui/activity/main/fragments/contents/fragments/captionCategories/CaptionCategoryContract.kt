/*
 * Defines what the caption category screen and its presenter exchange. The presenter loads
 * categories, or filters them locally, given a Context. The view receives banners for the slider
 * and categories for the grid.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.contents.fragments.captionCategories

import android.content.Context

import fenvolor.com.captionplus.model.Banner
import fenvolor.com.captionplus.model.CaptionCategory
import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object CaptionCategoryContract {

    interface View : BaseMvpView {

        fun showBanners(banners: List<Banner>)

        fun showCaptionCategories(captionCategories: List<CaptionCategory>)
    }

    interface Presenter : BaseMvpPresenter<View> {

        fun loadCategories(context: Context)

        fun filterLocalCategories(context: Context)
    }
}
