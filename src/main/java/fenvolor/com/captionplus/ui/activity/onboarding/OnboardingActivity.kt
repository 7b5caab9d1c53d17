/*
 * Runs an onboarding screen with two pagers: a tutorial scene pager and a text pager with a page
 * indicator. Touches on an overlay layout are fed to both pagers so they scroll together. A start
 * button slides up as the user scrolls past the second text page. Tapping start checks
 * connectivity and then either opens language selection, when the stored login flag is set, or
 * asks the presenter to register anonymously; the presenter reports failure through
 * onRegisterFailed, which brings the button back. The button's visibility and offset are saved and
 * restored when the activity is recreated.
 */
package fenvolor.com.captionplus.ui.activity.onboarding

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlinx.android.synthetic.main.activity_on_boarding.*
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.mvp.BaseMvpActivity
import fenvolor.com.captionplus.ui.activity.onboarding.adapter.ScenePagerAdapter
import fenvolor.com.captionplus.ui.activity.onboarding.adapter.SceneTransformer
import fenvolor.com.captionplus.ui.activity.onboarding.adapter.TextPagerAdapter
import fenvolor.com.captionplus.ui.activity.selectLanguage.SelectLanguageActivity
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.Prefs

class OnboardingActivity : BaseMvpActivity<OnboardingContract.View, OnboardingPresenter>(), OnboardingContract.View {
    override var presenter: OnboardingPresenter = OnboardingPresenter()

    private val KEY_BUTTON_VISIBILITY = "KEY_BUTTON_VISIBILITY"
    private val KEY_BUTTON_Y = "KEY_BUTTON_Y"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_on_boarding)

        // Guard keeps the view from being attached to the presenter a second time.
        if (!presenter.isViewAttached())
            presenter.attachView(this)


        val sceneTransformer = SceneTransformer()
        tutorial_pager.adapter = ScenePagerAdapter(supportFragmentManager, sceneTransformer)
        // Keeps up to three scene pages on each side alive, so their fragments stay in place for
        // the transformer.
        tutorial_pager.offscreenPageLimit = 3
        tutorial_pager.setPageTransformer(true, sceneTransformer)

        text_pager.adapter = TextPagerAdapter()
        indicator.setViewPager(text_pager)
        indicator.setSnap(true)
        indicator.setOnPageChangeListener(
                object : ViewPager.SimpleOnPageChangeListener() {
                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                        // Only the scroll from page 1 to page 2 moves the button; for example,
                        // with a bottom edge of 800 px and an offset of 0.25, the button sits 600
                        // px down and the indicator alpha is 0.75.
                        if (position == 1) {
                            start.setVisibility(View.VISIBLE)
                            start.setTranslationY((text_pager.bottom * (1 - positionOffset)).toFloat())
                            indicator.setAlpha(1 - positionOffset)
                        }
                    }

                    override fun onPageSelected(position: Int) {}
                }
        )
        // Anonymous registration starts when the screen is created, before any tap on start.
        presenter.registerAnonymously(this@OnboardingActivity)
        // Forward touches to both pagers so they scroll together
        touch_interceptor_layout.setOnTouchListener(
                View.OnTouchListener { _, event ->
                    tutorial_pager.onTouchEvent(event)
                    text_pager.onTouchEvent(event)
                    // Returning true consumes the event, so the overlay keeps the whole gesture
                    // and both pagers receive every event in it.
                    true
                })

        start.setOnClickListener(View.OnClickListener {
            if (Config.checkInternetConnection(this)) {
                // Hiding start blocks repeat taps until registration finishes or fails.
                start.visibility = View.GONE
                progress.visibility = View.VISIBLE
                moveToNextScreen()
                presenter.isNextClicked = true
            } else
                CustomToast.getInstance().setCustomToast(applicationContext, "No Internet")
        })

        // On recreation the fragment manager restores the scene fragments itself, so each one is
        // re-added as a listener; every restored fragment must implement SceneChangeListener or
        // the cast throws.
        savedInstanceState?.let {
            for (fragment in supportFragmentManager.fragments)
                sceneTransformer.addSceneChangeListener((fragment as SceneTransformer.SceneChangeListener))
        }
    }

    override fun moveToNextScreen() {
        if (Prefs.getBoolean("isLoggedIn")) {
            var intent1 = Intent(this, SelectLanguageActivity::class.java)
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent1)
            finish()
        } else {
            // Without the login flag, registration is requested again and the presenter decides
            // what follows.
            presenter.registerAnonymously(this@OnboardingActivity)
        }
    }

    override fun onRegisterFailed() {
        // Start comes back so the user can try again.
        start.visibility = View.VISIBLE
        progress.visibility = View.GONE
        CustomToast.getInstance().setCustomToast(applicationContext, "Something went wrong, please try again")
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        // Stored before the call to super so the values travel with the activity's saved state.
        savedInstanceState.putInt(KEY_BUTTON_VISIBILITY, start.visibility)
        savedInstanceState.putFloat(KEY_BUTTON_Y, start.translationY)
        super.onSaveInstanceState(savedInstanceState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Runs after onCreate, so the saved values replace the button's default layout state.
        start.visibility = savedInstanceState.getInt(KEY_BUTTON_VISIBILITY)
        start.translationY = savedInstanceState.getFloat(KEY_BUTTON_Y)
    }
}
