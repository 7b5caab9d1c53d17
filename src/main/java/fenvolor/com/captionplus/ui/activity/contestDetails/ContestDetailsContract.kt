/*
 * Pairs the view and presenter interfaces for the contest details screen. The view renders a
 * contest and its entries and shows the entry or login dialog. The presenter shares a contest and
 * loads one by id, answering through showLoadedContest.
 */
package fenvolor.com.captionplus.ui.activity.contestDetails

import android.content.Context

import androidx.fragment.app.FragmentActivity

import fenvolor.com.captionplus.model.Contest
import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object ContestDetailsContract {

    interface View : BaseMvpView {
        fun showContestDetails()
        fun showRequiredDialog();
        fun showEntries(contest: Contest)
        fun showLoadedContest(contestList: List<Contest>)
    }

    interface Presenter: BaseMvpPresenter<View> {
        fun shareContest(context: Context, contest: Contest)
        fun loadContestById(fragmentActivity: FragmentActivity, contestId: String)
    }
}
