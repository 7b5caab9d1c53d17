/*
 * Tests the Toolbox tab from start to finish: the social icons, the HD profile picture viewer, the
 * feed preview and the trending tools row. Each test reaches its tool through the shared helpers
 * in ToolJobTest. openTool taps the tile by its title and hands back the screen it started. Images
 * come from image(), and pick() answers the screen's picker, while the gallery collects what the
 * screens save. Two tests rebuild a screen through its ActivityController to check that its
 * preview or state survives.
 */
package fenvolor.com.captionplus.ui.activity.main.fragments.toolbox

import android.Manifest
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.ui.activity.contests.followController
import fenvolor.com.captionplus.ui.activity.hdImagePreviewer.HdImagePreviewerActivity
import fenvolor.com.captionplus.ui.activity.main.MainActivity
import fenvolor.com.captionplus.ui.dialogs.imagePreview.ImagePreviewDialog
import fenvolor.com.captionplus.ui.dialogs.login.instaLogin.InstaLoginActivity
import fenvolor.com.captionplus.utils.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer

/** The HD profile picture, the feed preview, the social icons and the trending tools row, from the Toolbox tab. */
class ToolboxTest : ToolJobTest() {

    /**
     * Each of the three icons must start a view intent for that service's page.
     */
    @Test
    fun socialIconsOpenTheAppsAccounts() {
        val main = openToolbox()
        // nextStartedActivity pops Robolectric's queue of started intents, so the queue is drained
        // first. After that, each read below returns the intent of the click just made.
        while (shadowOf(app).nextStartedActivity != null) Unit
        val opened = listOf(R.id.facebook_icon, R.id.instagram_icon, R.id.twitter_icon).map {
            main.view<View>(it).performClick()
            shadowOf(app).nextStartedActivity
        }
        // distinct() collapses the three actions, so a single ACTION_VIEW means every icon used
        // that action.
        assertEquals(listOf(Intent.ACTION_VIEW), opened.map { it.action }.distinct())
        assertEquals(
            listOf("https://www.facebook.com/sampletoolsco/", "https://www.instagram.com/sampletoolsco/", "https://twitter.com/SampleToolsCo"),
            opened.map { it.dataString })
    }

    @Test
    fun hdProfilePictureIsShownAndSaved() {
        // openTool opens the main screen, taps the tile, and returns the viewer screen it started.
        val screen = openTool("HD DP Viewer", HdImagePreviewerActivity::class.java)
        screen.view<EditText>(R.id.userNameTxt).setText("@rohan.travels")
        screen.view<View>(R.id.getProfile).performClick()
        // The name is entered with a leading "@", and the profile name shown must come back
        // without it.
        waitFor("the profile") { screen.view<TextView>(R.id.userName).text.toString() == "rohan.travels" }
        assertEquals(View.VISIBLE, screen.view<View>(R.id.downloadImage).visibility)
        waitFor("the picture") { screen.view<ImageView>(R.id.imageView).drawable != null }

        // Robolectric grants the storage write permission before the save is tapped.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        screen.view<View>(R.id.downloadImage).performClick()
        waitFor("the picture saved") { gallery.saved().isNotEmpty() }
        // The served file is the last request whose path ends in the HD picture's name. Its method
        // shows the picture was fetched with a plain GET.
        val served = StandInServer.requests.last { it.path.endsWith("rohan_hd.jpg") }
        assertEquals("GET", served.method)
        // single() fails unless exactly one entry was closed in the gallery. A width of 32 shows
        // its bytes decode as an image of the served size.
        val saved = gallery.images().single()
        assertEquals(32, saved.width)
    }

    /** Signs in to Instagram from the feed preview [screen]. */
    private fun signInToInstagram(screen: InstaLoginActivity) {
        // idle() runs the tap's queued work before the sign-in web view is looked up.
        screen.view<View>(R.id.signInInsta).performClick()
        idle()
        val web = screen.view<WebView>(R.id.authWebView)
        // Instagram sends the user back to the app's redirect URL with the sign-in code.
        web.webViewClient.shouldOverrideUrlLoading(web, screen.getString(R.string.redirect_url) + "?code=AQBx1#_")
    }

    /** The colour at the centre of the picture each of the grid's first [count] tiles shows. */
    private fun RecyclerView.tileColours(count: Int) = layOut().let {
        (0 until count).map { pos ->
            val picture = (findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<ImageView>(R.id.insta_imageView).drawable as BitmapDrawable).bitmap
            // Each tile shows a solid-colour picture, so its centre pixel gives that tile's
            // colour. A 60 x 60 picture is read at (30, 30).
            picture.getPixel(picture.width / 2, picture.height / 2)
        }
    }

    /**
     * After the redirect carries a code, the screen must fill the feed, store a token in Prefs,
     * and title the bar with the account's username.
     */
    @Test
    fun feedPreviewSignsInToInstagramAndShowsTheFeed() {
        val screen = openTool("Feed Preview", InstaLoginActivity::class.java)
        signInToInstagram(screen)
        val feed = screen.view<RecyclerView>(R.id.instaFeedRecycler)
        waitFor("the feed") { feed.count() > 0 }
        // The account's feed holds three posts.
        assertEquals(3, feed.count())
        assertTrue(Prefs.getString("insta_token").startsWith("IGQV"))
        assertEquals("asha.writes", (screen as AppCompatActivity).supportActionBar!!.title)
    }

    /**
     * Two pictures added to a signed-in feed must still be there when the tool is opened again
     * from the same main screen.
     */
    @Test
    fun picturesAddedToTheFeedPreviewAreKeptWhenItIsOpenedAgain() {
        val main = openToolbox()
        main.tapTool("Feed Preview")
        val screen = follow(InstaLoginActivity::class.java)
        signInToInstagram(screen)
        val feed = screen.view<RecyclerView>(R.id.instaFeedRecycler)
        // The wait is for exactly 3, so the count before adding is known.
        waitFor("the feed") { feed.count() == 3 }
        // Reading the picked files needs the read permission, so it is granted before any pick.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // Each pass taps add and then answers the chooser with a 60 x 60 picture of one colour.
        // pick() also checks that a GET_CONTENT chooser was asked for.
        for ((name, colour) in listOf("red" to Color.RED, "blue" to Color.BLUE)) {
            screen.view<View>(R.id.add_button).performClick()
            screen.pick(image(name, 60, 60) { _, _ -> colour })
        }
        // The feed grows from 3 to 5 tiles: the three posts plus the two added pictures.
        assertEquals(5, feed.count())
        screen.finish()

        // The tile is tapped again on the same main screen, so the second screen must load its
        // pictures afresh.
        main.tapTool("Feed Preview")
        val again = follow(InstaLoginActivity::class.java)
        val grid = again.view<RecyclerView>(R.id.instaFeedRecycler)
        waitFor("the feed") { grid.count() > 0 }
        assertEquals(5, grid.count())
        // The added pictures head the grid.
        waitFor("both added pictures") { grid.tileColours(2).toSet() == setOf(Color.RED, Color.BLUE) }
    }

    /**
     * The tool used most must come first in the trending row after a relaunch.
     */
    @Test
    fun mostUsedToolLeadsTheTrendingRow() {
        val main = openToolbox()
        // Grid Maker is tapped twice and Space Adder once, so the counts are 2 and 1.
        main.tapTool("Grid Maker")
        main.tapTool("Grid Maker")
        main.tapTool("Space Adder")
        main.finish()
        launchApp()
        val again = follow(MainActivity::class.java)
        val row = again.view<RecyclerView>(R.id.trending_tools)
        waitFor("the trending tools") { row.count() > 0 }
        row.layOut()
        // Three positions are read, so the row must hold at least three tiles or the !! throws.
        // Only the first two are checked.
        val titles = (0 until 3).map { row.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.toolboxTitle).text.toString() }
        assertEquals(listOf("Grid Maker", "Space Adder"), titles.take(2))
    }

    /**
     * Rebuilding the viewer screen while its picture preview is open must leave exactly one
     * preview dialog.
     */
    @Test
    fun thePicturePreviewSurvivesTheScreenBeingRebuilt() {
        openToolbox().tapTool("HD DP Viewer")
        // followController returns the activity's controller rather than the activity itself,
        // because the test later calls recreate() on it.
        val controller = followController(HdImagePreviewerActivity::class.java)
        val screen = controller.get()
        screen.view<EditText>(R.id.userNameTxt).setText("@rohan.travels")
        screen.view<View>(R.id.getProfile).performClick()
        waitFor("the picture") { screen.view<ImageView>(R.id.imageView).drawable != null }
        // Tapping the loaded picture opens the preview. After the rebuild the count must be 1, so
        // the preview is neither lost nor doubled.
        screen.view<View>(R.id.imageView).performClick()
        idle()

        // A rotation: the system rebuilds the screen and the preview on it.
        assertEquals(1, controller.recreate().get().supportFragmentManager.fragments.count { it is ImagePreviewDialog })
    }
}
