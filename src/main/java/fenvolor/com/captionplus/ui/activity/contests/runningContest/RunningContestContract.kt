/*
 * Pairs a running-contest view, which can show details, with a presenter bound to that view type.
 */
package fenvolor.com.captionplus.ui.activity.contests.runningContest

import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object RunningContestContract {

    interface View: BaseMvpView {
        fun showDetails()
    }

    interface Presenter: BaseMvpPresenter<View>
}
