/*
 * The launch screen writes a plan flag, logs an app-open event, and then routes by the stored
 * login flag. A logged-in user starts the plan checks and goes to the main screen; everyone else
 * goes to onboarding. Each route finishes the splash screen, so back never returns to it.
 */
package fenvolor.com.captionplus.ui.activity.splash

import android.content.Intent
import android.os.Bundle
import fenvolor.com.captionplus.firebase.FirebaseAnalyticsHelper
import fenvolor.com.captionplus.mvp.BaseMvpActivity
import fenvolor.com.captionplus.ui.activity.main.MainActivity
import fenvolor.com.captionplus.ui.activity.onboarding.OnboardingActivity
import fenvolor.com.captionplus.utils.Prefs

class SplashActivity : BaseMvpActivity<SplashContract.View, SplashPresenter>(),
 SplashContract.View {

    override var presenter: SplashPresenter = SplashPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is written on every launch, before any routing.
        Prefs.putBoolean("autoSelectedPlan", true)
        if(Prefs.getBoolean("isLoggedIn")){
            startParentActivty()
        }
        else{
            showOnBoardingScreen()
        }
        // finish() only schedules the close, so this event is still logged after either route has
        // started its next screen.
        FirebaseAnalyticsHelper.logEvent("Open_app_count","Open_app_count","Open_app_count",this)
    }

    override fun startParentActivty() {
        // checkPlanExpiry launches background work and returns at once. The main screen therefore
        // starts before the plan prefs and ad flags are updated.
        presenter.checkPlanExpiry(this)
        presenter.readPlans(this)
        val mainIntent = Intent(this, MainActivity::class.java)
        // Pass the launch data on to the main screen when a "Todo" extra is present
        if(intent!=null && !intent.getStringExtra("Todo").isNullOrEmpty()) {
            mainIntent.fillIn(intent, Intent.FILL_IN_DATA)
        }
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(mainIntent)
        finish()
    }

    override fun showOnBoardingScreen() {
        val mainIntent = Intent(this, OnboardingActivity::class.java)
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(mainIntent)
        finish()
    }
}
