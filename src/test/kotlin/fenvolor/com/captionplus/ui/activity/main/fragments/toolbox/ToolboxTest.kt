package fenvolor.com.captionplus.ui.activity.main.fragments.toolbox

import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.ui.activity.hdImagePreviewer.HdImagePreviewerActivity
import fenvolor.com.captionplus.ui.activity.main.MainActivity
import fenvolor.com.captionplus.ui.dialogs.login.instaLogin.InstaLoginActivity
import fenvolor.com.captionplus.utils.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer

/** J48, J49, J50 and the trending tools row, from the Toolbox tab. */
class ToolboxTest : ToolJobTest() {

    @Test
    fun socialIconsOpenTheAppsAccounts() { // J50
        val main = openToolbox()
        while (shadowOf(app).nextStartedActivity != null) Unit
        val opened = listOf(R.id.facebook_icon, R.id.instagram_icon, R.id.twitter_icon).map {
            main.view<View>(it).performClick()
            shadowOf(app).nextStartedActivity
        }
        assertEquals(listOf(Intent.ACTION_VIEW), opened.map { it.action }.distinct())
        assertEquals(
            listOf("https://www.facebook.com/sampletoolsco/", "https://www.instagram.com/sampletoolsco/", "https://twitter.com/SampleToolsCo"),
            opened.map { it.dataString })
    }

    @Test
    fun hdProfilePictureIsShownAndSaved() { // J48
        val screen = openTool("HD DP Viewer", HdImagePreviewerActivity::class.java)
        screen.view<EditText>(R.id.userNameTxt).setText("@rohan.travels")
        screen.view<View>(R.id.getProfile).performClick()
        waitFor("the profile") { screen.view<TextView>(R.id.userName).text.toString() == "rohan.travels" }
        assertEquals(View.VISIBLE, screen.view<View>(R.id.downloadImage).visibility)
        waitFor("the picture") { screen.view<ImageView>(R.id.imageView).drawable != null }

        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        screen.view<View>(R.id.downloadImage).performClick()
        waitFor("the picture saved") { gallery.saved().isNotEmpty() }
        val served = StandInServer.requests.last { it.path.endsWith("rohan_hd.jpg") }
        assertEquals("GET", served.method)
        val saved = gallery.images().single()
        assertEquals(32, saved.width)
    }

    @Test
    fun feedPreviewSignsInToInstagramAndShowsTheFeed() { // J49
        val screen = openTool("Feed Preview", InstaLoginActivity::class.java)
        screen.view<View>(R.id.signInInsta).performClick()
        idle()
        val web = screen.view<WebView>(R.id.authWebView)
        // Instagram sends the user back to the app's redirect URL with the sign-in code.
        web.webViewClient.shouldOverrideUrlLoading(web, screen.getString(R.string.redirect_url) + "?code=AQBx1#_")
        val feed = screen.view<RecyclerView>(R.id.instaFeedRecycler)
        waitFor("the feed") { feed.count() > 0 }
        assertEquals(3, feed.count())
        assertTrue(Prefs.getString("insta_token").startsWith("IGQV"))
        assertEquals("asha.writes", (screen as AppCompatActivity).supportActionBar!!.title)
    }

    @Test
    fun mostUsedToolLeadsTheTrendingRow() {
        val main = openToolbox()
        main.tapTool("Grid Maker")
        main.tapTool("Grid Maker")
        main.tapTool("Space Adder")
        main.finish()
        launchApp()
        val again = follow(MainActivity::class.java)
        val row = again.view<RecyclerView>(R.id.trending_tools)
        waitFor("the trending tools") { row.count() > 0 }
        row.layOut()
        val titles = (0 until 3).map { row.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.toolboxTitle).text.toString() }
        assertEquals(listOf("Grid Maker", "Space Adder"), titles.take(2))
    }
}
