/*
 * Pairs a caption screen's view with its presenter. The presenter declares loading of ads,
 * captions, subcategories and languages, plus follow changes. The view declares callbacks that
 * show those results or report no connection or no items.
 */
package fenvolor.com.captionplus.ui.activity.caption

import android.app.Activity
import android.content.Context

import com.google.android.gms.ads.nativead.NativeAd

import fenvolor.com.captionplus.model.AppliedFilters
import fenvolor.com.captionplus.model.CaptionData
import fenvolor.com.captionplus.model.SubcategoryData
import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object CaptionContract {

    interface View : BaseMvpView {
        fun showAdmobAd(ad: NativeAd)
        /**
         * The Facebook ad type is written out in full because the imported NativeAd name already
         * means the Google Mobile Ads class.
         */
        fun showFanAd(ad: com.facebook.ads.NativeAd)
        fun showSponserBanner()
        fun showSubcategories(subcategories: List<SubcategoryData>)
        fun showCaptions(captions: List<CaptionData>)
        fun updateList(captions: List<CaptionData>)
        fun noInternet()
        fun noItemFound()
    }

    interface Presenter : BaseMvpPresenter<View> {
        fun loadFanAd(context: Context)
        fun loadAdmobAd(context: Context)
        /**
         * This method and loadSubCategories require a CaptionActivity rather than any Context.
         */
        fun loadCaptions(context: CaptionActivity, categoryName: String, appliedFilters: List<AppliedFilters>, offset: Int, loadMore: Boolean)
        fun loadAd(context: Context)
        fun loadSubCategories(categoryOid: String, context: CaptionActivity)
        fun deleteFollower(context: Context, user_oid: String, id: String, offset: Int)
        /**
         * Takes an Activity, while deleteFollower accepts any Context.
         */
        fun createFollower(
            context: Activity,
            user_oid: String,
            follower_oid: String,
            offset: Int,
            followedUserName: String
        )
        fun loadLanguages(context: Context)
    }
}
