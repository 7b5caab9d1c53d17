/*
 * Opens shared links built by DynamicLinkCreator the way the system would and checks where they
 * lead. Story, caption and contest links must start their screens with the right id extra. An
 * app-sharing link must lead to a new registration that names the referrer on the server, with
 * that user's token saved in Prefs.
 */
package fenvolor.com.captionplus.firebase

import android.content.Intent
import android.net.Uri
import fenvolor.com.captionplus.ui.activity.contestDetails.ContestDetailsActivity
import fenvolor.com.captionplus.ui.activity.fullScreenCaption.FullScreenCaptionActivity
import fenvolor.com.captionplus.ui.activity.main.MainActivity
import fenvolor.com.captionplus.ui.activity.storyFull.StoryFullActivity
import fenvolor.com.captionplus.ui.dialogs.login.SignInAppTest
import fenvolor.com.captionplus.utils.Prefs
import org.junit.Assert.assertEquals
import org.junit.Test
import standin.server.StandInServer

/** Shared links (built by DynamicLinkCreator) open the app at MainActivity, whose DynamicLinkHandler routes them. */
class DynamicLinkTest : SignInAppTest() {

    /** Opens a shared link's deep link as the system does: a VIEW intent resolved against the manifest. */
    private fun open(shared: String): MainActivity {
        // The shared link carries the deep link in its link query parameter, and that inner URI
        // becomes the VIEW data.
        val view = Intent(Intent.ACTION_VIEW, Uri.parse(Uri.parse(shared).getQueryParameter("link")))
            .addCategory(Intent.CATEGORY_BROWSABLE).setPackage(app.packageName)
        // resolveActivity matches the manifest's intent filters; !! fails the test if none match.
        val target = app.packageManager.resolveActivity(view, 0)!!.activityInfo.name
        return start(MainActivity::class.java, view.setClassName(app, target))
    }

    @Test
    fun storyCaptionAndContestLinksOpenTheirScreens() {
        mainScreen()
        val links = DynamicLinkCreator()

        open(links.buildDynamicLink("story7", "https://media.example/s.png"))
        // Each link's id must arrive as the extra on the next started activity.
        assertEquals("story7", startedNext(StoryFullActivity::class.java).getStringExtra("story_id"))
        open(links.buildDynamicLinkForCaptions("cap1001"))
        assertEquals("cap1001", startedNext(FullScreenCaptionActivity::class.java).getStringExtra("caption_id"))
        open(links.buildDynamicLinkForContest("monsoon21", ""))
        assertEquals("monsoon21", startedNext(ContestDetailsActivity::class.java).getStringExtra("contest_id"))
    }

    @Test
    fun anAppShareLinkRegistersWithTheReferrer() {
        mainScreen()
        // The first user on the server serves as the referrer, and its user_id is the link's
        // argument.
        val referrer = StandInServer.users.first()["user_id"].asString

        open(DynamicLinkCreator().buildDynamicLinkForAppSharing(referrer))
        // Opening the link must produce a server user whose referee_id names the referrer.
        waitFor("the referred registration") { StandInServer.users.any { it["referee_id"]?.asString == referrer } }

        val referred = StandInServer.users.single { it["referee_id"]?.asString == referrer }
        // The registration is recorded first; the test then waits until the token in Prefs belongs
        // to that referred user.
        waitFor("the new token") {
            StandInServer.rows("tokens").single { it["token"].asString == Prefs.getString("user_token") }["user_oid"].asString == referred["_id"].asString
        }
        // After the referred registration, loginMethod in Prefs is loginAnonymous.
        assertEquals("loginAnonymous", Prefs.getString("loginMethod"))
    }
}
