/*
 * Drives the full-screen caption activity through Robolectric from three entry points: tapping a
 * card in a category list, starting it with a caption_id extra, and following the Intent that a
 * like notification hands to MainActivity. Helpers inherited from CaptionScreens set up the user
 * with anonymousUser or signedInAs, start or follow activities, and poll with waitFor until
 * asynchronously loaded views fill. The byId helper is the shared entry point for most tests: it
 * starts the screen and blocks until caption_desc matches captionText for that id, so later
 * assertions never read a half-loaded screen. The share test then checks that each share button
 * ends in a chooser whose inner Intent carries a non-empty PNG.
 */
package fenvolor.com.captionplus.ui.activity.fullScreenCaption

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.ui.activity.caption.CaptionScreens
import fenvolor.com.captionplus.ui.activity.main.MainActivity
import fenvolor.com.captionplus.utils.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** One caption full screen, from a card, by caption_id and by a notification; its share buttons. */
class FullScreenCaptionTest : CaptionScreens() {

    /**
     * Starts the screen straight from a caption_id extra and waits until the caption text loaded
     * for that id is shown, then returns the activity so callers can read its views or open its
     * menu.
     */
    private fun byId(captionId: String) = start(FullScreenCaptionActivity::class.java,
            Intent(app, FullScreenCaptionActivity::class.java).putExtra("caption_id", captionId)).also { screen ->
        waitFor("caption $captionId") { screen.view<TextView>(R.id.caption_desc).text.toString() == captionText(captionId) }
    }

    @Test
    fun aCardOpensItsCaptionFullScreen() {
        anonymousUser()
        val list = openCategory("Love").captionList()
        val text = captionText("cap1003")
        // Tapping the caption text of the matching row starts the full-screen activity, and follow
        // then picks it up from the started activities.
        list.row(text).tap(R.id.caption_desc)
        val screen = follow(FullScreenCaptionActivity::class.java)
        assertEquals(text, screen.view<TextView>(R.id.caption_desc).text.toString())
        assertEquals("@asha.writes", screen.view<TextView>(R.id.caption_author).text.toString())
        assertEquals("40", screen.view<TextView>(R.id.favorite_count).text.toString())
    }

    @Test
    fun aCaptionIdLoadsTheCaptionFromTheServerAndAMissingLocalUserIsRegistered() {
        val screen = byId("cap1003")
        assertEquals("@asha.writes", screen.view<TextView>(R.id.caption_author).text.toString())
        assertEquals("40", screen.view<TextView>(R.id.favorite_count).text.toString())
        // No user was set up before this screen started, so the wait passes only once the login
        // method pref reads loginAnonymous and the Room DAO holds user details.
        waitFor("the anonymous user stored") {
            Prefs.getString("loginMethod") == "loginAnonymous" && AppDataBase.getAppDatabase(app).captionDao().userDetails != null
        }
    }

    @Test
    fun aLikeNotificationShowsTheCaptionAndWhoLikedIt() {
        anonymousUser()
        // The Intent GenerateNotification puts behind a notification's tap.
        start(MainActivity::class.java, Intent(app, MainActivity::class.java)
                .putExtra("Todo", "openLiked").putExtra("Target", "cap1003,u10002,openLiked"))
        val screen = follow(FullScreenCaptionActivity::class.java)
        // The liked-by line fills separately from the caption, so the test waits for it before
        // comparing both.
        waitFor("the caption and who liked it") { screen.view<TextView>(R.id.captionLikedByTxt).text.isNotEmpty() }
        assertEquals(captionText("cap1003"), screen.view<TextView>(R.id.caption_desc).text.toString())
        assertEquals("Rohan Mehta liked your caption", screen.view<TextView>(R.id.captionLikedByTxt).text.toString())
    }

    @Test
    fun shareButtonsSendTheCardImageToTheirApps() {
        anonymousUser()
        val screen = byId("cap1003")
        // Each pair maps a share button to the package that the inner share Intent must target.
        for ((button, pkg) in listOf(R.id.facebook_share to "com.facebook.katana", R.id.instagram_share to "com.instagram.android", R.id.whatsapp_share to "com.whatsapp")) {
            screen.view<android.view.View>(button).performClick()
            // Runs 150 ms of posted main-looper work after the click, before the started
            // activities are polled for the chooser.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
            var chooser: Intent? = null
            // Drains started activities until one is a chooser, and keeps the last one drained in
            // chooser for the checks below.
            waitFor("the share to $pkg") { chooser = shadowOf(app).nextStartedActivity; chooser?.action == Intent.ACTION_CHOOSER }
            val share = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(pkg, share.`package`)
            assertEquals("image/png", share.type)
            val uri = share.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!
            // The stream URI's last path segment names a file that must exist with content in the
            // ImageCompressor folder of the external cache.
            assertTrue(File(File(screen.externalCacheDir, "ImageCompressor"), uri.lastPathSegment!!).length() > 0)
        }
    }

    @Test
    fun theMenuOffersAnalyticsToTheOwnerOfAnApprovedCaptionAndReportToOthers() {
        // Signed in as ASHA, the menu of cap1003 must show Analytics but not Report, that of
        // cap1009 must not show Analytics, and that of cap1004 must show Report but not Analytics.
        signedInAs(ASHA)
        byId("cap1003").view<android.view.View>(R.id.menuOptions).performClick()
        assertTrue(popup().shows(R.id.menu_analytics))
        assertFalse(popup().shows(R.id.menu_report))

        byId("cap1009").view<android.view.View>(R.id.menuOptions).performClick()
        assertFalse(popup().shows(R.id.menu_analytics))

        byId("cap1004").view<android.view.View>(R.id.menuOptions).performClick()
        assertTrue(popup().shows(R.id.menu_report))
        assertFalse(popup().shows(R.id.menu_analytics))
    }
}
