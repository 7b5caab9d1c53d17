package fenvolor.com.captionplus.ui.activity.completeContest

import android.app.Activity
import android.content.Context

import fenvolor.com.captionplus.model.CaptionCategory
import fenvolor.com.captionplus.model.SubcategoryData
import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object CompleteContestActivityContract {
    interface View : BaseMvpView {
        fun showCategories()
    }

    interface Presenter : BaseMvpPresenter<View> {

        /**
         * The activity passes loadMore = false for the first page and for refresh, and true for
         * pages requested by scrolling. offset is the page index.
         */
        fun loadCaptions(context: CompleteContestActivity, contestId :String,offset : Int, loadMore : Boolean)
        /**
         * Function to check whether the input text abuses something
         *
         * @param text
         * @param context
         */
        suspend fun checkProfanity(text: String, context: Context): Boolean

        fun loadLanguages(context: CompleteContestActivity)

        fun loadSubcategories(context: CompleteContestActivity, categoryOid : String)
        fun loadCaptionCategories(context: Context)
        /**
         * Function to validate whether the input is appropriate or not
         *
         * @param context
         * @param caption
         * @param language
         * @param category
         * @param instaLink
         * @return
         */
        fun validateInput(
                context: Activity,
                caption: String?,
                language: String?,
                category: CaptionCategory?,
                instaLink: String
        ): Boolean

        /**
         * contestId is nullable. Only the activity's null check on the intent extra decides
         * whether the contest caption view is shown.
         */
        fun submitContribution(context: CompleteContestActivity,contestId : String?, caption : String?,
            language : String, category: CaptionCategory, subcategory : SubcategoryData?,
            instaLink : String)

    }
}
