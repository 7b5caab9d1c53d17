/*
 * Declares what the contribution screen and its presenter expect of each other: the presenter
 * loads languages, categories, captions, followers and ads and submits contributions, and the View
 * receives the results.
 */
package fenvolor.com.captionplus.ui.dialogs.contribution

import android.app.Activity
import android.content.Context

import com.google.android.gms.ads.nativead.NativeAd

import fenvolor.com.captionplus.model.AppliedFilters
import fenvolor.com.captionplus.model.CaptionCategory
import fenvolor.com.captionplus.model.CaptionData
import fenvolor.com.captionplus.model.Contest
import fenvolor.com.captionplus.model.Language
import fenvolor.com.captionplus.model.ReadFollowers
import fenvolor.com.captionplus.model.SubcategoryData
import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object ContributionContract {

    interface View : BaseMvpView {
        fun showLanguages(languages: List<Language>)
        fun showCategories()
        fun showSubcategories(subcategories: List<SubcategoryData>)
        fun onSuccessSubmission()
        fun onSubmissionFailed(message: String)
        fun showFollowersCaptionListToFollow(captions: List<CaptionData>)
        fun updateList(captions: List<CaptionData>)
        fun noItemFound()
        fun showFollowersList(list: List<ReadFollowers.Detail>)
        fun showAdmobAd(ad: NativeAd)
        /**
         * Fully qualified because the imported NativeAd name already stands for the Google Mobile
         * Ads type.
         */
        fun showFanAd(ad: com.facebook.ads.NativeAd)
    }

    interface Presenter : BaseMvpPresenter<View> {
        fun loadLanguages(context: Context)
        fun loadCaptionCategories(context: Context)
        fun loadSubcategories(context: Context, categoryOid: String)

        /**
         * True when the text contains a flagged term.
         */
        suspend fun checkProfanity(text: String?, context: Context?): Boolean

        /**
         * language and category are non-null here but nullable in validateInput, so a missing pick
         * has to be turned away by validateInput before this is called.
         */
        fun submitContribution(
            context: Context,
            contest: Contest?,
            caption: String?,
            postUrl: String?,
            language: String,
            category: CaptionCategory,
            subcategory: SubcategoryData?,
            instaLink: String
        )

        /**
         * Takes an Activity where submitContribution takes a Context; the returned Boolean tells
         * whether the input may be submitted.
         */
        fun validateInput(
            context: Activity,
            contest: Contest?,
            caption: String?,
            postUrl: String?,
            language: String?,
            category: CaptionCategory?,
            instaLink: String
        ): Boolean

        /**
         * loadMore is false for the first page and true for the pages asked for by scrolling.
         */
        fun loadCaptions(
            context: Context,
            categoryName: String,
            appliedFilters: List<AppliedFilters>,
            offset: Int,
            loadMore: Boolean
        )

        fun loadFollowers(context: Context)
        fun createFollower(context: Activity, user_Oid: String, follower_oid: String, offset: Int, followedUserName: String)
        fun deleteFollower(context: Context, user_Oid: String, id: String, offset: Int)
        /**
         * Sits alongside loadAdmobAd and loadFanAd; ads reach the View through showAdmobAd or
         * showFanAd, one for each ad network.
         */
        fun loadAd(context: Context)
        fun loadAdmobAd(context: Context)
        fun loadFanAd(context: Context)
    }
}
