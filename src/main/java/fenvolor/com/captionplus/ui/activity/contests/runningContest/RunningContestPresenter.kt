/*
 * Concrete running-contest presenter; all of its behavior comes from BaseMvpPresenterImpl.
 */
package fenvolor.com.captionplus.ui.activity.contests.runningContest

import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl

class RunningContestPresenter : BaseMvpPresenterImpl<RunningContestContract.View>(), RunningContestContract.Presenter
