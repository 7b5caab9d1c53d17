/*
 * Sets out the two sides of the screen: the presenter takes a single load request, and the view
 * receives one of two outcomes, a loaded profile or not found.
 */
package fenvolor.com.captionplus.ui.activity.hdImagePreviewer

import android.content.Context
import fenvolor.com.captionplus.model.InstagramUserProfileModel
import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object HdImagePreviewerContract {

    interface View : BaseMvpView {
        fun showLoadedImage(userData: InstagramUserProfileModel)
        fun notFoundPreview()
    }

    interface Presenter : BaseMvpPresenter<View> {
        fun loadUserProfile(context: Context, username: String)
    }
}
