/*
 * Pairs the submissions screen's view and presenter. The presenter pages submissions by offset,
 * with loadMore marking an appended page, and fetches native ads from either of two networks. The
 * view shows a first page, appends later pages, shows an ad, or reports that no data was found.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.profile.fragments.submissions

import android.content.Context

import com.google.android.gms.ads.nativead.NativeAd

import fenvolor.com.captionplus.model.CaptionData
import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object SubmissionContract {
    interface View : BaseMvpView {
        fun showSubmissions(captions: List<CaptionData>)
        fun showAdmobAd(ad: NativeAd)
        fun showFanAd(ad: com.facebook.ads.NativeAd)
        fun updateSubmissions(captions: List<CaptionData>)
        fun noDataFound()
    }

    interface Presenter : BaseMvpPresenter<View> {
        fun loadSubmissions(context: Context, offset: Int, loadMore: Boolean)
        fun loadAd(context: Context)
        fun loadAdmobAd(context: Context)
        fun loadFanAd(context: Context)

    }
}
