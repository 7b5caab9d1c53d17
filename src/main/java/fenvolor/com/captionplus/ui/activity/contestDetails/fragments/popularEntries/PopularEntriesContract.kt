/*
 * Defines the contract between the popular-entries screen and its presenter. The presenter loads
 * caption pages by contest id and page offset, fetches native ads and creates or deletes follows.
 * The view receives a first page, further pages, ads from either of two ad networks, or a signal
 * that no items came back.
 */
package fenvolor.com.captionplus.ui.activity.contestDetails.fragments.popularEntries

import android.content.Context

import com.google.android.gms.ads.nativead.NativeAd

import fenvolor.com.captionplus.model.CaptionData
import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object PopularEntriesContract {
    interface View : BaseMvpView {
        fun showEntries(captions: List<CaptionData>)
        fun showAdmobAd(ad: NativeAd)
        fun showFanAd(ad: com.facebook.ads.NativeAd)
        fun showMoreItem(captions: List<CaptionData>)
        fun showNoItem()
    }

    interface Presenter : BaseMvpPresenter<View> {
        /**
         * The fragment passes offset 0 with loadMore false for a first or refreshed load, and a
         * page index one higher with loadMore true each time the list is scrolled to its end.
         */
        fun loadEntries(context: Context, contestOId: String, offset: Int, loadMore: Boolean)
        fun loadAdmobAd(context: Context)
        fun loadAd(context: Context)
        fun loadFanAd(context: Context)
        fun createFollower(context: Context, user_oid: String, follower_oid: String, offset: Int)
        fun deleteFollower(context: Context, user_oid: String, id: String, offset: Int)
        /**
         * The fragment calls this instead of loadEntries whenever the contest category is not
         * exactly "Caption Contest".
         */
        fun loadCompleteCaptionEntries(context: Context, contestOId: String, offset: Int, loadMore: Boolean)
    }
}
