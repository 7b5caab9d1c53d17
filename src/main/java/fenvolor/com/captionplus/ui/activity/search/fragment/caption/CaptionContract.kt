/*
 * Declares the interface pair that links the caption search fragment to its presenter. The
 * fragment sends requests through Presenter and gets results, empty and offline states and native
 * ads back through View.
 */
package fenvolor.com.captionplus.ui.activity.search.fragment.caption

import android.content.Context

import com.google.android.gms.ads.nativead.NativeAd

import fenvolor.com.captionplus.model.CaptionData
import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object CaptionContract {

    interface View : BaseMvpView {

        fun showCaptions(captions: List<CaptionData>)

        fun noInternet()

        fun noItemFound()

        fun showAdmobAd(ad: NativeAd)

        fun showFanAd(ad: com.facebook.ads.NativeAd)

        fun updateList(captions: List<CaptionData>)

    }

    interface Presenter : BaseMvpPresenter<View> {

        /**
         * offset is a page index that the fragment counts from 0. The fragment passes loadMore
         * false for the first page or a refresh and true for each later page, and its showCaptions
         * replaces the list while updateList appends to it.
         */
        fun loadCaptions(context: Context, searchTerm: String, offset: Int, loadMore: Boolean, type: String)

        fun loadFanAd(context: Context)

        fun loadAdmobAd(context: Context)

        fun loadAd(context: Context)

        fun deleteFollower(context: Context, user_Oid: String, id: String, offset: Int)

        fun createFollower(context: Context, user_Oid: String, follower_oid: String, offset: Int)

    }

}
