package fenvolor.com.captionplus.utils

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import fenvolor.com.captionplus.R

/**
 * Every screen that calls this has an androidx Toolbar with the id toolbar in its layout; it
 * becomes the action bar with the given title. With showBack the toolbar shows the back arrow,
 * which goes back like the system back button. Without it the toolbar's own navigation icon, if
 * its layout sets one, is left alone and reports android.R.id.home to the activity.
 */
object ToolbarHelper {
    fun setToolbar(activity: AppCompatActivity, title: String, showBack: Boolean = false) {
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        activity.setSupportActionBar(toolbar)
        activity.supportActionBar?.title = title
        if (showBack) {
            activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            toolbar.setNavigationOnClickListener { activity.onBackPressed() }
        }
    }

    /**
     * The same on a light toolbar, so the title and back arrow are drawn dark.
     */
    fun setLightToolbar(activity: AppCompatActivity, title: String, showBack: Boolean) {
        setToolbar(activity, title, showBack)
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        val dark = ContextCompat.getColor(activity, android.R.color.black)
        toolbar.setTitleTextColor(dark)
        toolbar.navigationIcon?.mutate()?.setTint(dark)
    }
}
