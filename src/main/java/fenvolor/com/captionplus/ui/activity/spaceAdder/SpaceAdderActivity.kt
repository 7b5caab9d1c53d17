/*
 * A screen where the user types text into a field and copies it to the clipboard with one button.
 * A successful copy marks the task complete. Leaving with back then shows an interstitial ad,
 * which is loaded when the screen is created. The presenter adds no behavior, so all logic lives
 * in the activity's click and back handlers.
 */
package fenvolor.com.captionplus.ui.activity.spaceAdder

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.adHelpers.InterstitialAdHelper
import fenvolor.com.captionplus.mvp.BaseMvpActivity
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.ToolbarHelper

class SpaceAdderActivity : BaseMvpActivity<SpaceAdderContract.View, SpaceAdderPresenter>(),
    SpaceAdderContract.View, View.OnClickListener {


    /**
     * Set only after a non-empty copy and never reset, so a single copy is enough for the ad to
     * show on back.
     */
    private var isTaskComplete: Boolean = false
    override var presenter: SpaceAdderPresenter = SpaceAdderPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_space_adder)
        // The status bar color setter exists from API 21. The value -1 is the ARGB int 0xFFFFFFFF,
        // which is opaque white.
        if (Build.VERSION.SDK_INT >= 21 ){
            val window = getWindow()
            window.setStatusBarColor(-1)
        }
        val toolbarTitle = resources.getString(R.string.space_adder)
        ToolbarHelper.setToolbar(this, toolbarTitle, true)

        findViewById<AppCompatButton>(R.id.copySpaceAdderText).setOnClickListener(this)
        // Loading here gives the ad time to be ready before onBackPressed asks to show it.
        InterstitialAdHelper.loadAd(this)

    }

    override fun onClick(v: View?) {
        when (v?.id){
            R.id.copySpaceAdderText -> {
                // With an empty field nothing is copied and the flag stays unchanged, but the
                // reset timer below still runs.
                if( findViewById<AppCompatEditText>(R.id.spaceAdderTxt).text.toString().length>0) {
                    Config.copyString(
                        context = this,
                        text = findViewById<AppCompatEditText>(R.id.spaceAdderTxt).text.toString(),
                        toastMessage = "Text Copied"
                    )
                    findViewById<AppCompatButton>(R.id.copySpaceAdderText).setText("Copied!")
                    isTaskComplete = true
                }
                // Every tap schedules its own reset after 2000 ms. A reset from an earlier tap can
                // therefore restore "Copy text" less than two seconds after a later tap.
                Handler().postDelayed({
                    run {
                        findViewById<AppCompatButton>(R.id.copySpaceAdderText).setText("Copy text")
                    }
                }, 2000)
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The ad is shown only if at least one copy happened while this screen was open.
        if(isTaskComplete){
            InterstitialAdHelper.showAd(this)
        }
        supportFinishAfterTransition()
    }

}
