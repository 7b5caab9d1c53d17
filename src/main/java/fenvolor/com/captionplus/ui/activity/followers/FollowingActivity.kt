/*
 * Shows the follower and following tabs in a pager and opens on the tab index passed in the
 * launching intent. It then titles the toolbar with the stored user's userNameInsta.
 */
package fenvolor.com.captionplus.ui.activity.followers

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import kotlinx.android.synthetic.main.activity_following.*

import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.model.UserModel
import fenvolor.com.captionplus.utils.ToolbarHelper

class FollowingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_following)
        var current_pos = intent.extras?.getInt("current_pos")
        // The launching intent must carry extras: without them current_pos is null and the !!
        // throws before the screen is built.
        setUpFollowingViewPager(current_pos!!)
        // A failed database read is only logged, and the toolbar is left without the user's title.
        try {
            val userDetails : UserModel = AppDataBase.getAppDatabase(this).captionDao().getUserDetails()
            ToolbarHelper.setToolbar(this,userDetails.userNameInsta,true)
        }
        catch (e : Exception){
            e.printStackTrace()
        }
    }

    private fun setUpFollowingViewPager(pos : Int){
        val fragmentAdapter = FollowersPagerAdapter(supportFragmentManager)
        viewpager.adapter = fragmentAdapter
        // The tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewpager)
        // A limit of 2 covers both pages, so switching tabs keeps each page's fragment alive
        // instead of recreating it.
        viewpager.offscreenPageLimit = 2
        viewpager.currentItem = pos
    }
}
