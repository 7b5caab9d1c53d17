/*
 * Walks a caption card's menus end to end: share as image, edit and share, use in a post, report,
 * delete, analytics, and the author and contest links. Most tests open the Love category as an
 * anonymous user. The author-only actions go through Profile then Submissions after signing in as
 * ASHA. Outcomes are checked through the activities Robolectric records as started, the dialogs
 * each screen shows, and StandInServer's tables and requests.
 */
package fenvolor.com.captionplus.ui.activity.caption

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.model.PostDesignModel
import fenvolor.com.captionplus.ui.activity.captionEditor.CaptionEditorActivity
import fenvolor.com.captionplus.ui.activity.contestDetails.ContestDetailsActivity
import fenvolor.com.captionplus.ui.activity.createPost.CreatePostActivity
import fenvolor.com.captionplus.ui.activity.main.MainActivity
import fenvolor.com.captionplus.ui.activity.main.fragments.profile.ProfileFragment
import fenvolor.com.captionplus.ui.activity.main.fragments.profile.fragments.submissions.SubmissionFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import fenvolor.com.captionplus.ui.dialogs.captionStats.CaptionStatsDialog
import fenvolor.com.captionplus.ui.dialogs.delete.DeleteDialog
import fenvolor.com.captionplus.ui.dialogs.designTemplates.DesignTemplatesDialog
import fenvolor.com.captionplus.ui.dialogs.reportCaption.ReportCaptionDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer
import java.io.File
import java.time.Duration

/** A caption card's share, edit, templates, report, delete, analytics and links (the category list, and for the author's own captions Profile → Submissions). */
class CaptionMenuTest : CaptionScreens() {

    /**
     * Polls the app's queue of started activities, discarding any that fail accept, until one
     * matches. Discarded intents are gone for later calls, so a second call only sees intents
     * started after the first match.
     */
    private fun nextStarted(what: String, accept: (Intent) -> Boolean): Intent {
        var found: Intent? = null
        waitFor(what) {
            var i = shadowOf(app).nextStartedActivity
            while (i != null && !accept(i)) i = shadowOf(app).nextStartedActivity
            found = i
            i != null
        }
        return found!!
    }

    @Test
    fun shareAsImageWritesTheCardAndSharesIt() {
        anonymousUser()
        val row = openCategory("Love").captionList().row(captionText("cap1003"))
        row.tap(R.id.share)
        popup().choose(R.id.menu_share)
        // Advances the main looper by 150 ms so that delayed work posted by the share action runs
        // before the test looks for the chooser.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
        val chooser = nextStarted("the share chooser") { it.action == Intent.ACTION_CHOOSER }
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("image/png", share.type)
        val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The shared file must exist, non-empty, in the ImageCompressor folder of the external
        // cache, named by the URI's last path segment.
        assertTrue(File(File(app.externalCacheDir, "ImageCompressor"), uri.lastPathSegment!!).length() > 0)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("cap1003"))
        // Waits until the server's share count for cap1003 reaches 10.
        waitFor("the share counted") { caption("cap1003")["shares"].asInt == 10 }
    }

    @Test
    fun editAndShareOpensTheEditorWithTheCaption() {
        anonymousUser()
        val text = captionText("cap1003")
        openCategory("Love").captionList().row(text).tap(R.id.share)
        popup().choose(R.id.menu_edit_share)
        val editor = follow(CaptionEditorActivity::class.java)
        assertEquals(text, editor.view<TextView>(R.id.caption_desc).text.toString())
        assertEquals("cap1003", editor.intent.getStringExtra("caption_id"))
        // caption_By carries the author's handle, including its @ prefix.
        assertEquals("@asha.writes", editor.intent.getStringExtra("caption_By"))
    }

    @Test
    fun useInPostOffersTheTemplatesWithTheCaption() {
        anonymousUser()
        val screen = openCategory("Love")
        val text = captionText("cap1003")
        screen.captionList().row(text).tap(R.id.menuOptions)
        popup().choose(R.id.menu_useInPost)
        val designs = screen.shown<DesignTemplatesDialog>()!!.requireView().findViewById<RecyclerView>(R.id.storyDesigns)
        // One template row is offered for each entry of PostDesignModel.postDesigns().
        assertEquals(PostDesignModel.postDesigns().size, designs.count())
        designs.layOut().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val post = nextStarted("the post editor") { it.component?.className == CreatePostActivity::class.java.name }
        assertEquals(text, post.getStringExtra("captionText"))
    }

    @Test
    fun otherUsersGetReportNotDeleteOrAnalyticsAndTheReportReachesTheServer() {
        anonymousUser()
        val screen = openCategory("Love")
        screen.captionList().row(captionText("cap1003")).tap(R.id.menuOptions)
        // For a caption the viewer did not write, report is visible while delete and analytics
        // stay hidden.
        assertTrue(popup().shows(R.id.menu_report))
        assertFalse(popup().shows(R.id.menu_delete))
        assertFalse(popup().shows(R.id.menu_analytics))
        popup().choose(R.id.menu_report)
        val dialog = screen.shown<ReportCaptionDialog>()!!
        // Reads the report types from the server's strings so that the expected order must match
        // the dialog's radio buttons exactly.
        val types = StandInServer.edit { it.strings["report_types"]!! }
        waitFor("the report types") { dialog.requireView().radios().map { it.text.toString() } == types }
        dialog.requireView().radios().first { it.text == "Spam" }.performClick()
        dialog.requireView().findViewById<View>(R.id.submitReport).performClick()
        waitFor("the report on the server") { StandInServer.reports.isNotEmpty() }
        // The report refers to the caption by its database _id, not its caption_id.
        assertEquals(caption("cap1003")["_id"].asString, StandInServer.reports.single()["caption_oid"].asString)
        assertEquals("Spam", StandInServer.reports.single()["report_type"].asString)
    }

    /** The signed-in user's own captions: Profile tab, Submissions (the caption cards of CaptionsAdapter). */
    private fun mySubmissions(): Pair<MainActivity, RecyclerView> {
        launchApp()
        val main = follow(MainActivity::class.java)
        // Waits until ProfileFragment exists before selecting the Profile item, so the selection
        // has a tab to show.
        waitFor("the tabs") { main.supportFragmentManager.fragments.any { it is ProfileFragment } }
        main.view<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.menu_profile
        idle()
        // Submissions is a child fragment of ProfileFragment and is found by type. single fails if
        // there is none or more than one.
        val pages = main.shown<ProfileFragment>()!!.childFragmentManager.fragments
        val list = pages.filterIsInstance<SubmissionFragment>().single().requireView().findViewById<RecyclerView>(R.id.submissionRecycler)
        waitFor("my submissions") { list.count() > 0 }
        return main to list
    }

    @Test
    fun theAuthorDeletesTheirCaptionFromTheServerAndTheList() {
        // ASHA wrote cap1003, so its menu offers delete instead of report.
        signedInAs(ASHA)
        val (main, list) = mySubmissions()
        val before = list.count()
        val text = captionText("cap1003")
        list.row(text).tap(R.id.menuOptions)
        assertTrue(popup().shows(R.id.menu_delete))
        assertFalse(popup().shows(R.id.menu_report))
        popup().choose(R.id.menu_delete)
        main.shown<DeleteDialog>()!!.requireView().findViewById<View>(R.id.delete).performClick()
        waitFor("the row removed") { list.count() == before - 1 }
        assertTrue(StandInServer.captions.none { it["caption_id"].asString == "cap1003" })
        // texts reads only caption_desc, so it does not include image-text cards.
        assertFalse(list.texts().contains(text))
    }

    @Test
    fun theAuthorSeesTheCountsOfAnApprovedCaptionOnly() {
        signedInAs(ASHA)
        val (main, list) = mySubmissions()
        // cap1009 is one of ASHA's captions without approval, so its menu has no analytics item.
        list.row(captionText("cap1009")).tap(R.id.menuOptions)
        assertFalse(popup().shows(R.id.menu_analytics))

        list.row(captionText("cap1003")).tap(R.id.menuOptions)
        assertTrue(popup().shows(R.id.menu_analytics))
        popup().choose(R.id.menu_analytics)
        idle()
        val stats = main.shown<CaptionStatsDialog>()!!.requireView()
        val c = caption("cap1003")
        // Each stat view must show the server's value as text. The key doubles as the assertion
        // message, naming which counter differs.
        for ((id, key) in listOf(R.id.statsViews to "views", R.id.statsCopies to "copies", R.id.statsShares to "shares", R.id.statsFavourites to "favourites")) {
            assertEquals(key, c[key].asString, stats.findViewById<TextView>(id).text.toString())
        }
    }

    @Test
    fun theAuthorAndContestLinksOpenInstagramAndTheContest() {
        anonymousUser()
        openCategory("Love").captionList().row(captionText("cap1003")).tap(R.id.userDp)
        val profile = nextStarted("the author's profile") { it.action == Intent.ACTION_VIEW }
        // The author link opens Instagram's user path for the handle, directed at the Instagram
        // app's package.
        assertEquals("http://instagram.com/_u/asha.writes", profile.data.toString())
        assertEquals("com.instagram.android", profile.`package`)
        // A views count of 411 shows that the profile visit was recorded on the server.
        waitFor("the profile visit counted") { caption("cap1003")["views"].asInt == 411 }

        // cap1012 in Travel carries a contest badge, which opens ContestDetailsActivity with the
        // contest's id.
        openCategory("Travel").captionList().row(captionText("cap1012")).tap(R.id.contestBadge)
        val contest = nextStarted("the contest") { it.component?.className == ContestDetailsActivity::class.java.name }
        assertEquals("monsoon21", contest.getStringExtra("contest_id"))
    }

    /**
     * Collects RadioButtons depth-first through nested ViewGroups. Any other leaf view contributes
     * an empty list.
     */
    private fun View.radios(): List<RadioButton> = if (this is RadioButton) listOf(this)
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).radios() } } ?: emptyList()
}
