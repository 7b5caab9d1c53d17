/*
 * Defines the MVP contract for the winners screen. The presenter loads winners for a contest in
 * one of two ways. The view receives them one WinnerPojo at a time, either to show the list or to
 * add to it.
 */
package fenvolor.com.captionplus.ui.activity.contestDetails.fragments.winners

import android.content.Context

import fenvolor.com.captionplus.model.Contest
import fenvolor.com.captionplus.model.WinnerPojo
import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object WinnersContract {
    interface Presenter : BaseMvpPresenter<View> {
        fun loadWinnerDetails(contest: Contest, context: Context)
        fun loadCaptionCompleteWinnerDetails(contest: Contest, context: Context)
    }

    interface View : BaseMvpView {
        fun showWinners(winners: WinnerPojo)
        fun notifyList(winners:WinnerPojo)
    }
}
