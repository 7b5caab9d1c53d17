/*
 * Hosts the in-app purchase fragment in an activity of its own: onCreate sets the layout and a
 * light toolbar, then puts a new InAppPurchaseFragment made with true into frmContainer.
 */
package fenvolor.com.captionplus.ui.activity.inAppPurchase.fragmentInActivity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.ui.activity.inAppPurchase.fragment.InAppPurchaseFragment
import fenvolor.com.captionplus.utils.ToolbarHelper

class InAppFragmentWithInActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_in_app_fragment_with_in)

        ToolbarHelper.setLightToolbar(this, "", true)

        transactFragment(InAppPurchaseFragment.newInstance(true))
    }
    /**
     * Uses replace, so any fragment already in frmContainer is removed; commit schedules the
     * change rather than running it at once.
     */
    private fun transactFragment(fragment: Fragment){
        supportFragmentManager.beginTransaction().also {
            it.replace(R.id.frmContainer, fragment)
            it.commit()
        }
    }
    override fun onBackPressed() {
        super.onBackPressed()

    }
}
