/*
 * Enters the "Monsoon Diaries" contest through ContributionDialog and checks every gate and path
 * it has. A signed-in user submits, and the entry appears under Latest once the details screen
 * resumes. The form also lists followed users and suggests captions to follow. An anonymous user
 * must sign in first, then is stopped for lacking an Instagram name. openMonsoonContest() returns
 * an ActivityController, so tests can pause and resume ContestDetailsActivity around the caption
 * editor as happens when another screen covers it.
 */
package fenvolor.com.captionplus.ui.activity.contests

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import fenvolor.com.captionplus.AppTest
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.ui.activity.captionEditor.CaptionEditorActivity
import fenvolor.com.captionplus.ui.activity.contestDetails.ContestDetailsActivity
import fenvolor.com.captionplus.ui.activity.contestDetails.fragments.latestEntries.LatestEntriesFragment
import fenvolor.com.captionplus.ui.activity.contests.runningContest.RunningContestFragment
import fenvolor.com.captionplus.ui.activity.followers.captionFollowers.FollowerCaptionActivity
import fenvolor.com.captionplus.ui.activity.main.MainActivity
import fenvolor.com.captionplus.ui.dialogs.contribution.ContributionDialog
import fenvolor.com.captionplus.ui.dialogs.login.LoginDialog
import fenvolor.com.captionplus.utils.Prefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.server.StandInServer
import standin.server.jobj

/** Entering a caption contest through ContributionDialog, its login gate and its follow suggestions. */
class ContestEntryTest : AppTest() {

    /**
     * Runs after every test in this class.
     */
    @After
    fun forgetScreens() = forgetSubscribers()

    /** From the launcher: the contests hub, then the "Monsoon Diaries" slide. */
    private fun openMonsoonContest(): ActivityController<ContestDetailsActivity> {
        launchApp()
        val main = follow(MainActivity::class.java)
        shadowOf(main).clickMenuItem(R.id.menu_contest)
        val hub = follow(ContestActivity::class.java)
        // The hub must have both running contests before its slides are searched, and idle() lets
        // their fragments attach.
        waitFor("running contests") { hub.view<ViewPager>(R.id.viewPager).adapter?.count == 2 }
        idle()
        hub.supportFragmentManager.fragments.filterIsInstance<RunningContestFragment>()
                .single { it.requireView().findViewById<TextView>(R.id.textView).text == "Monsoon Diaries" }
                .requireView().findViewById<View>(R.id.slider).performClick()
        // Returns the controller, not the activity, so callers can drive its lifecycle.
        return followController(ContestDetailsActivity::class.java)
    }

    /**
     * Null when no ContributionDialog is attached; lastOrNull picks the most recently added one.
     */
    private fun ContestDetailsActivity.contribution() = supportFragmentManager.fragments.filterIsInstance<ContributionDialog>().lastOrNull()

    /** Fills the entry form: the language Hindi, the category [category] and the caption [text]. */
    private fun ContributionDialog.fill(category: String, text: String) {
        val v = requireView()
        waitFor("languages and categories") {
            (v.findViewById<Spinner>(R.id.language).adapter?.count ?: 0) > 1 && (v.findViewById<Spinner>(R.id.categories).adapter?.count ?: 0) > 1
        }
        val languages = v.findViewById<Spinner>(R.id.language)
        languages.setSelection((0 until languages.adapter.count).first { languages.adapter.getItem(it) == "Hindi" })
        val categories = v.findViewById<Spinner>(R.id.categories)
        // Upper-casing matches the spinner's labels, so "Travel" selects "TRAVEL".
        categories.setSelection((0 until categories.adapter.count).first { categories.adapter.getItem(it) == category.uppercase() })
        v.findViewById<EditText>(R.id.caption).setText(text)
        idle()
    }

    @Test
    fun signedInUserSubmitsAnEntryThatShowsInTheLatestEntries() {
        signedInAs(ASHA)
        val controller = openMonsoonContest()
        val details = controller.get()
        details.view<View>(R.id.takeChallenge).performClick()
        idle()
        val dialog = details.contribution()!!
        assertEquals("asha.writes", dialog.requireView().findViewById<TextView>(R.id.userName).text.toString())
        dialog.fill("Travel", "First rain, first chai, first love.")
        dialog.requireView().findViewById<View>(R.id.submitContest).performClick()

        // Moves the details screen to stopped, as it would be when the editor covers it, so that
        // resuming it later runs its return-path code.
        controller.pause().stop()
        val editor = follow(CaptionEditorActivity::class.java)
        // In this flow the skip button, not save, posts the entry.
        editor.view<View>(R.id.contribution_skipBtn).performClick()
        waitFor("the entry on the server") { StandInServer.captions.any { it["caption"].asString == "First rain, first chai, first love." } }
        val entry = StandInServer.captions.single { it["caption"].asString == "First rain, first chai, first love." }
        assertEquals("60f8a9b0c1d2e3f4a5b6c701", entry["contest_oid"].asString)
        assertEquals("asha.writes", entry["contributor_link"].asString)
        assertEquals("Travel", entry["category_name"].asString)
        assertEquals("Hindi", entry["lang"].asString)
        waitFor("the editor to close") { editor.isFinishing }

        // Resuming brings the details screen back; it is expected to show the Latest tab and
        // reload it.
        controller.start().resume()
        waitFor("the contribution dialog to close") { details.contribution() == null }
        val pager = details.view<ViewPager>(R.id.viewpager)
        assertEquals("Latest", pager.adapter!!.getPageTitle(pager.currentItem))
        // last() takes the most recently added LatestEntriesFragment.
        val latest = details.supportFragmentManager.fragments.filterIsInstance<LatestEntriesFragment>().last()
                .requireView().findViewById<RecyclerView>(R.id.latestEntries)
        // Two seeded entries plus the new one, which must appear at position 0.
        waitFor("the new entry in the latest entries") { latest.count() == 3 }
        assertEquals("First rain, first chai, first love.",
                latest.layOut().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.caption_desc).text.toString())
    }

    @Test
    fun entryFormSuggestsCaptionsToFollowAndListsTheFollowedUsers() {
        signedInAs(ASHA)
        val details = openMonsoonContest().get()
        details.view<View>(R.id.takeChallenge).performClick()
        idle()
        val v = details.contribution()!!.requireView()

        val followed = v.findViewById<RecyclerView>(R.id.recycler_following)
        // The signed-in user follows exactly one user.
        waitFor("the followed users") { followed.count() == 1 }
        val rohan = followed.layOut().findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Rohan Mehta", rohan.findViewById<TextView>(R.id.follower_name).text.toString())

        val suggestions = v.findViewById<RecyclerView>(R.id.recycler_to_follow)
        waitFor("captions to follow") { suggestions.count() > 0 }
        // first throws if no suggestion starts with that text.
        val meera = (0 until suggestions.count()).first {
            suggestions.layOut().findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.caption_desc).text.startsWith("Rain on the window")
        }
        val row = suggestions.findViewHolderForAdapterPosition(meera)!!.itemView
        // The follow label is visible before the tap; tapping the picture posts the follow to the
        // server.
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.followText).visibility)
        row.findViewById<View>(R.id.dpLayout).performClick()
        waitFor("the follow on the server") { StandInServer.rows("follows").any { it["follower_oid"].asString == ASHA && it["followed_oid"].asString == MEERA } }

        // Tapping a followed user opens FollowerCaptionActivity with that user's oid.
        rohan.findViewById<View>(R.id.follower_ll).performClick()
        val opened = lastStarted()
        assertStarted(FollowerCaptionActivity::class.java, opened)
        assertEquals(ROHAN, opened!!.getStringExtra("followed_oid"))
    }

    @Test
    fun anonymousUserMustSignInAndHaveAnInstagramNameBeforeAnEntryIsSent() {
        launchApp()
        registeredAnonymously()
        val details = openMonsoonContest().get()
        details.view<View>(R.id.takeChallenge).performClick()
        idle()
        // For an anonymous user, the button shows LoginDialog rather than ContributionDialog.
        assertNull(details.contribution())
        val login = details.supportFragmentManager.fragments.filterIsInstance<LoginDialog>().single()

        // Signs in through the login dialog with the Google sign-in stand-in.
        login.requireView().findViewById<View>(R.id.signinGoogle).performClick()
        val signIn = shadowOf(details).nextStartedActivityForResult
        shadowOf(details).receiveResult(signIn.intent, Activity.RESULT_OK, Intent())
        // Sign-in counts as done once the login method is saved and the LoginDialog has gone.
        waitFor("the sign-in") { Prefs.getString("loginMethod") == "loginGoogle" && details.supportFragmentManager.fragments.none { it is LoginDialog } }

        details.view<View>(R.id.takeChallenge).performClick()
        idle()
        val dialog = details.contribution()!!
        dialog.fill("Travel", "Clouds are just shy skies.")
        dialog.requireView().findViewById<View>(R.id.submitContest).performClick()
        idle()
        // The signed-in user has no Instagram name, so the submit stops at this message.
        assertTrue(details.shownTexts().contains("Please add your Instagram username in your profile"))
        // generateSequence drains every started intent until null. None may be the caption editor,
        // and no create request may have been sent.
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.none { it.component?.className == CaptionEditorActivity::class.java.name })
        assertTrue(requestsTo("create_caption_public").isEmpty())
    }

    @Test
    fun returningFromAnEntryToAContestOpenedByIdRefreshesItsLatestEntries() {
        launchApp()
        registeredAnonymously()
        // As a banner or notification opens a contest: by its id.
        val controller = org.robolectric.Robolectric.buildActivity(ContestDetailsActivity::class.java,
                Intent(app, ContestDetailsActivity::class.java).putExtra("contest_id", "monsoon21")).setup()
        val details = controller.get()
        waitFor("the contest by id") { details.view<TextView>(R.id.contestName).text == "Monsoon Diaries" }

        // An entry went in meanwhile, and ContributionDialog left its flag, as after a submission.
        StandInServer.edit { it.insert("captions", jobj("caption_id" to "cap9001", "caption" to "Puddles are sky mirrors.",
                "contest_oid" to "60f8a9b0c1d2e3f4a5b6c701", "category_name" to "Travel", "contributor_uid" to MEERA)) }
        // The flag and the inserted row stand for a completed submission.
        Prefs.putBoolean("contestCaptionSubmitted", true)
        // A full pause-to-resume cycle with the flag set must switch to Latest and reload it. The
        // inserted row must then appear first, above the two seeded entries.
        controller.pause().stop().start().resume()

        val pager = details.view<ViewPager>(R.id.viewpager)
        assertEquals("Latest", pager.adapter!!.getPageTitle(pager.currentItem))
        val latest = details.supportFragmentManager.fragments.filterIsInstance<LatestEntriesFragment>().last()
                .requireView().findViewById<RecyclerView>(R.id.latestEntries)
        waitFor("the new entry in the latest entries") { latest.count() == 3 }
        assertEquals("Puddles are sky mirrors.",
                latest.layOut().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.caption_desc).text.toString())
    }
}
