/*
 * Declares the MVP contract for the follower caption screen. The presenter fetches a contributor's
 * captions one page at a time, loads native ads and unfollows. The view receives the results
 * through callbacks: a fresh or extended caption list, empty and offline states, and one callback
 * per ad network.
 */
package fenvolor.com.captionplus.ui.activity.followers.captionFollowers

import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.google.android.gms.ads.nativead.NativeAd

import fenvolor.com.captionplus.model.AppliedFilters
import fenvolor.com.captionplus.model.CaptionData
import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object FollowerCaptionActivityContract {
    interface Presenter : BaseMvpPresenter<View> {
        /**
         * When loadMore is false, results reach the view through showFollowersCaptionList; when
         * true, they go through updateList. The offset is sent to the server as the page start.
         */
        fun loadCaptions(context:Context, categoryName: String, appliedFilters: List<AppliedFilters>,
                         offset: Int, loadMore: Boolean,follow_following_Id:String)
        fun loadAd(context: Context)
        fun loadAdmobAd(context: Context)
        fun loadFanAd(context: Context)
        fun deleteFollower(context: FragmentActivity, user_oid: String, id: String, offset: Int)



    }

    interface View : BaseMvpView {
        fun showFollowersCaptionList(captions: List<CaptionData>)
        fun updateList(captions: List<CaptionData>)
        fun noInternet()
        fun noItemFound()
        fun showAdmobAd(ad: NativeAd)
        /**
         * The type is fully qualified because the imported NativeAd already names the Google
         * Mobile Ads class.
         */
        fun showFanAd(ad: com.facebook.ads.NativeAd)
    }
}
