/*
 * Runs two broad checks over the app's resources. Every layout file under src/main/res/layout is
 * inflated with a ContextThemeWrapper carrying AppTheme, and every activity the package manager
 * lists is built and created with the extras its callers pass. Both tests collect failures instead
 * of stopping at the first one, print each failure, and compare the list with an empty one, so a
 * single run names every broken layout or screen.
 */
package fenvolor.com.captionplus.res

import android.content.Intent
import android.content.pm.PackageManager
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.FrameLayout
import fenvolor.com.captionplus.AppTest
import com.google.gson.Gson
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.model.CaptionCategory
import fenvolor.com.captionplus.model.Contest
import fenvolor.com.captionplus.model.HashtagCategory
import fenvolor.com.captionplus.model.UserModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import standin.server.StandInServer
import java.io.File

/** The layouts the code names inflate with the app theme, and each declared screen can be created. */
class ResourcesTest : AppTest() {

    @Test
    fun everyLayoutInflatesWithTheAppTheme() {
        val themed = ContextThemeWrapper(app, R.style.AppTheme)
        // The relative path makes this depend on running with the module as the working directory.
        // File names become resource names by dropping .xml.
        val names = File("src/main/res/layout").list()!!.map { it.removeSuffix(".xml") }.sorted()
        // The floor on the count keeps a missing or near-empty directory from passing the check
        // with nothing inflated.
        assertTrue(names.size > 140)
        val failed = names.filter { name ->
            val id = app.resources.getIdentifier(name, "layout", app.packageName)
            // The FrameLayout parent supplies layout params, while attachToRoot false leaves the
            // inflated view unattached.
            runCatching { LayoutInflater.from(themed).inflate(id, FrameLayout(themed), false) }
                    .onFailure { System.err.println("$name: $it") }.isFailure
        }
        assertEquals(emptyList<String>(), failed)
    }

    /**
     * Deserializes the first row of the named StandInServer table, so screens get the same model
     * objects the app would build from the server.
     */
    private fun <T> server(table: String, type: Class<T>): T = Gson().fromJson(StandInServer.rows(table)[0], type)

    /** The extras the screens' starters always pass, taken from the server's data as the app would. */
    private fun extrasFor(name: String) = Intent().apply {
        // Matched on the simple class name. Any activity not listed here gets an Intent with no
        // extras.
        when (name.substringAfterLast('.')) {
            "CaptionActivity" -> putExtra("category", server("categories", CaptionCategory::class.java))
            "HashtagActivity" -> putExtra("category", server("hashtag_categories", HashtagCategory::class.java))
            "HashtagAnalyticsActivity" -> putExtra("Hashtags", arrayListOf("travel", "beach"))
            "ContestDetailsActivity" -> putExtra("contest", server("contests", Contest::class.java))
            "CompleteContestActivity" -> putExtra("contest_id", "c1").putExtra("contest_body", "Complete the line")
            "UserInfoActivity" -> putExtra("user", UserModel().apply { userId = "u-leader"; userName = "Neha"; userScore = 40 })
            "FollowingActivity" -> putExtra("current_pos", 0)
            "ImageScalingEditorActivity" -> putExtra("openInternalLink", StandInServer.baseUrl + "media/lang_en.png")
        }
    }

    @Test
    fun everyDeclaredActivityCanBeCreated() {
        // Activities come from the manifest through GET_ACTIVITIES. The size floor below catches
        // an unexpectedly short list.
        val activities = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities!!
        assertTrue(activities.size > 30)
        val failed = activities.map { it.name }.filter { name ->
            runCatching {
                val type = Class.forName(name).asSubclass(android.app.Activity::class.java)
                // setClassName aims the Intent at the activity itself, as a real start would.
                Robolectric.buildActivity(type, extrasFor(name).setClassName(app, name)).create()
            }
                    .onFailure { System.err.println("$name: $it") }.isFailure
        }
        assertEquals(emptyList<String>(), failed)
    }
}
