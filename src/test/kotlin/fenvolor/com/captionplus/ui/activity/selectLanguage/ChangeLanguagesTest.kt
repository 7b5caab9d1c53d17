/*
 * Checks that caption languages changed after onboarding, from the drawer and from Settings, end
 * up both in StandInServer's user row and in the locally stored user. The two sides hold different
 * forms: serverLangs maps the user_lang entries, which are language ids, while localLangs maps the
 * DAO's language names, so each assertion compares against the matching form. languageRow waits
 * for the language grid, lays it out and returns the one row whose label matches. Screens built by
 * openFromTheDrawer are kept in screens so that leave can pause, stop and destroy them after each
 * test; a screen torn down by hand must be removed from that list first.
 */
package fenvolor.com.captionplus.ui.activity.selectLanguage

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import fenvolor.com.captionplus.AppTest
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.ui.activity.main.MainActivity
import fenvolor.com.captionplus.ui.activity.main.pagesOf
import fenvolor.com.captionplus.ui.activity.main.returningLaunch
import fenvolor.com.captionplus.ui.activity.settings.SettingsActivity
import fenvolor.com.captionplus.utils.Prefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.server.StandInServer

/** Caption languages changed later, from the drawer and from Settings. */
class ChangeLanguagesTest : AppTest() {

    /**
     * Finds the one server user whose _id matches and returns its user_lang entries as strings.
     * single throws if there is no such user or more than one.
     */
    private fun serverLangs(userOid: String) = StandInServer.users.single { it["_id"].asString == userOid }["user_lang"].asJsonArray.map { it.asString }
    private fun localLangs() = AppDataBase.getAppDatabase(app).captionDao().userDetails.userLang.map { it.langName }

    private fun languageRow(screen: SelectLanguageActivity, name: String): View {
        val grid = screen.view<RecyclerView>(R.id.languageList)
        waitFor("the languages") { grid.count() > 0 }
        // Rows are read through view holders, so the grid is laid out first. A position without a
        // holder would make the !! below throw.
        grid.layOut()
        return (0 until grid.count()).map { grid.findViewHolderForAdapterPosition(it)!!.itemView }
            .single { it.findViewById<android.widget.TextView>(R.id.language).text == name }
    }

    private val screens = ArrayList<ActivityController<SelectLanguageActivity>>()

    /** Opens the language screen from the drawer, with the Intent the app sends. */
    private fun openFromTheDrawer(main: MainActivity): SelectLanguageActivity {
        main.view<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_language, 0)
        // Pops started intents until one targets SelectLanguageActivity, discarding any other
        // starts queued before it. The sequence ends at the first null, so first throws if no such
        // intent was queued.
        val intent = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == SelectLanguageActivity::class.java.name }
        return Robolectric.buildActivity(SelectLanguageActivity::class.java, intent).setup().also { screens.add(it) }.get()
    }

    /** The user leaves the language screens, so they stop listening for language taps. */
    @After
    fun leave() = screens.forEach { it.pause().stop().destroy() }

    @Test
    fun aLanguageAddedFromTheDrawerAndRemovedFromSettingsReachesTheServerAndTheLocalUser() {
        val main = returningLaunch()
        Prefs.putBoolean("isLangSelectPrompted", true)
        pagesOf(main)
        // The local user's id is the key that serverLangs uses to find the server row.
        val userOid = AppDataBase.getAppDatabase(app).captionDao().userDetails.id
        // English's server id. The server list holds ids while the local list holds names, so each
        // side is checked in its own form.
        val english = StandInServer.rows("languages").single { it["lang_name"].asString == "English" }["_id"].asString

        main.view<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_language, 0)
        val fromDrawer = follow(SelectLanguageActivity::class.java)
        // The tap on the row background selects English, and idle lets that settle before Start is
        // pressed.
        languageRow(fromDrawer, "English").findViewById<View>(R.id.langBg).performClick()
        idle()
        fromDrawer.view<View>(R.id.start).performClick()
        // The screen closes once the server's answer is stored.
        waitFor("the added language") { fromDrawer.isFinishing }
        assertEquals(listOf("English"), localLangs())
        assertEquals(listOf(english), serverLangs(userOid))

        main.view<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_settings, 0)
        val settings = follow(SettingsActivity::class.java)
        settings.view<View>(R.id.language).performClick()
        val fromSettings = follow(SelectLanguageActivity::class.java)
        val row = languageRow(fromSettings, "English")
        // Through Settings the screen must open with English already ticked, so the next tap on it
        // removes the language.
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.selected).visibility)
        row.findViewById<View>(R.id.langBg).performClick()
        // Removing a language needs no Start press here. The test waits for the local list to
        // empty, then expects the server's list to be empty as well.
        waitFor("the removed language") { localLangs().isEmpty() }
        assertEquals(emptyList<String>(), serverLangs(userOid))
    }

    @Test
    fun aLanguageRemovedAfterARefreshIsNoLongerSelected() {
        val main = returningLaunch()
        Prefs.putBoolean("isLangSelectPrompted", true)
        pagesOf(main)
        val first = openFromTheDrawer(main)
        languageRow(first, "English").findViewById<View>(R.id.langBg).performClick()
        idle()
        first.view<View>(R.id.start).performClick()
        waitFor("the added language") { first.isFinishing }
        // Closes the first screen by hand and drops it from screens, so leave does not tear it
        // down a second time.
        screens.removeAt(0).pause().stop().destroy()

        val screen = openFromTheDrawer(main)
        // Calls the refresh directly, so the removal below runs against reloaded rows.
        screen.onRefresh()
        languageRow(screen, "English").findViewById<View>(R.id.langBg).performClick()
        waitFor("the removed language") { localLangs().isEmpty() }
        // After the removal the row's tick is hidden. With no language chosen, the Start button is
        // gone too.
        assertEquals(View.GONE, languageRow(screen, "English").findViewById<View>(R.id.selected).visibility)
        assertEquals(View.GONE, screen.view<View>(R.id.start).visibility)
    }
}
