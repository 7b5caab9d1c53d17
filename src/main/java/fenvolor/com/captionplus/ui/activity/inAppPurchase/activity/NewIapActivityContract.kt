/*
 * Declares the MVP contract for the in-app purchase screen: the presenter loads plans, records a
 * completed purchase with the backend and builds the featured tools list, which it returns through
 * the view's single callback.
 */
package fenvolor.com.captionplus.ui.activity.inAppPurchase.activity

import android.content.Context

import fenvolor.com.captionplus.model.CustomisedGenreList
import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object NewIapActivityContract {
    interface View : BaseMvpView {
        fun showFeaturedImgListData(tools: List<CustomisedGenreList>)
    }

    interface Presenter : BaseMvpPresenter<View> {
        fun createUserPurchase(
            context: NewIapActivity,
            planOid: String,
            transactionId: String,
            productID: String,
            purchaseToken: String
        )

        fun readPlans(context: NewIapActivity)

        fun loadTools(context: Context)
    }
}
