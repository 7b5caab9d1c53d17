/*
 * Declares the MVP pair for the in-app purchase fragment. The presenter reads plans, loads tools,
 * checks plan expiry and records a purchase from a transaction, product and purchase token, and
 * the view receives the featured tool list.
 */
package fenvolor.com.captionplus.ui.activity.inAppPurchase.fragment

import android.content.Context

import fenvolor.com.captionplus.model.CustomisedGenreList
import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object InAppPurchaseFragmentContract {
    interface View : BaseMvpView {
        fun showFeaturedImgListData(tools: List<CustomisedGenreList>)
    }

    interface Presenter : BaseMvpPresenter<View> {
        fun readPlans(context:InAppPurchaseFragment)
        fun loadTools(context: Context)
        fun checkPlanExpiry(context: Context)
        fun createUserPurchase(context: InAppPurchaseFragment, planOid:String, transactionId:String, productID:String, purchaseToken:String)
    }
}
