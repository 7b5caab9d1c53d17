/*
 * Defines the contract between the latest-entries screen and its presenter. The presenter loads
 * caption entries page by page, handles follow actions and loads native ads. Results come back to
 * the screen through the view's show methods.
 */
package fenvolor.com.captionplus.ui.activity.contestDetails.fragments.latestEntries

import android.content.Context

import com.google.android.gms.ads.nativead.NativeAd

import fenvolor.com.captionplus.model.CaptionData
import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

/**
 * Contract interface containing all methods related to our Latest entries fragment
 */
object LatestEntriesContract {
    interface View : BaseMvpView{
        fun showEntries(captions: List<CaptionData>)
        /**
         * Adds a further page to the rows already shown, whereas showEntries replaces the whole
         * list.
         */
        fun showMoreItem(captions: List<CaptionData>)
        fun showNoItem()

        fun showAdmobAd(ad: NativeAd)
        fun showFanAd(ad: com.facebook.ads.NativeAd)
    }
    interface Presenter : BaseMvpPresenter<View> {
        /**
         * The fragment passes a page counter that starts at 0 and grows by one per page, with
         * loadMore true only for pages after the first.
         */
        fun loadEntries(context: Context, contestOId: String, offset: Int, loadMore: Boolean)
        fun loadCompleteCaptionEntries(context: Context, contestOId: String, offset: Int, loadMore: Boolean)
        fun createFollower(context: Context, user_oid: String, follower_oid: String, offset: Int)
        fun deleteFollower(context: Context, user_oid: String, id: String, offset: Int)
        /**
         * The fragment calls only loadAd; it never calls the two provider-specific loaders below
         * directly.
         */
        fun loadAd(context: Context)
        fun loadAdmobAd(context: Context)
        fun loadFanAd(context: Context)
    }
}
