package fenvolor.com.captionplus.ui.activity.onboarding

import android.content.Context
import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

object OnboardingContract {
    interface View: BaseMvpView {
        /**
         * OnboardingActivity opens language selection once logged in, otherwise requests
         * registration again.
         */
        fun moveToNextScreen()

        /**
         * Called on the main thread when registration requested by start does not succeed.
         */
        fun onRegisterFailed()
    }
    interface Presenter : BaseMvpPresenter<View> {

        fun registerAnonymously(context: Context)
        fun readPlans(context: Context)
    }
}
