/*
 * Runs the real CaptionPlusClient against StandInServer under a plain Application. Each test
 * registers one or more users and saves each returned token in Prefs, as the app does, before
 * making authenticated calls. It checks the categories read back, the Authorization header format,
 * and that a contributed caption is listed for its author.
 */
package fenvolor.com.captionplus.data.remote

import android.app.Application
import android.content.Context
import com.google.gson.JsonObject
import fenvolor.com.captionplus.model.UserPojo
import fenvolor.com.captionplus.utils.Prefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CaptionPlusClientTest {

    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        StandInServer.start()
        // Prefs must be built before register writes user_token; its lateinit store throws if it
        // is used earlier. With the default file chosen, the name given to setPrefsName is
        // ignored.
        Prefs.Builder()
            .setContext(context)
            .setMode(Context.MODE_PRIVATE)
            .setPrefsName("fenvolor.com.captionplus")
            .setUseDefaultSharedPreference(true)
            .build()
    }

    @After
    fun stopServer() = StandInServer.stop()

    /** The calls go out on an IO thread, as the presenters send them. */
    private fun <T> call(block: suspend CaptionPlusClient.() -> retrofit2.Response<T>): T? = runBlocking(Dispatchers.IO) {
        ResponseHandler(CaptionPlusClient.getInstance(context).block()).handleResponse(context)
    }

    private fun register(vararg fields: Pair<String, String>): UserPojo {
        val body = JsonObject()
        fields.forEach { (k, v) -> body.addProperty(k, v) }
        val pojo = call { register(body) }!!
        assertTrue(pojo.success)
        // Each register overwrites user_token, so later calls go out as the most recently
        // registered user.
        Prefs.putString("user_token", pojo.userToken)
        return pojo
    }

    /**
     * The query asks for every country from offset "0", with both values sent as strings.
     */
    private fun categoryQuery() = JsonObject().apply {
        add("details", JsonObject().apply { addProperty("country", "all") })
        addProperty("offset", "0")
    }

    @Test
    fun registeredUserReadsTheServersCategories() {
        val user = register("user_fcm" to "fcm-token-device-1", "referee_id" to "")

        val categories = call { readCaptionCategories(categoryQuery()) }!!

        assertTrue(categories.success)
        // The names must match the server's category rows in the server's order.
        assertEquals(
            StandInServer.rows("categories").map { it["cat_name"].asString },
            categories.categoryData.map { it.catName })
        // The header is "captionv2#" followed by the saved token, so token abc gives
        // captionv2#abc.
        val sent = StandInServer.requests.last { it.path == "/read_caption_category" }
        assertEquals("captionv2#${user.userToken}", sent.authorization)
    }

    @Test
    fun contributedCaptionIsListedInTheAuthorsSubmissions() {
        val anonymous = register("user_fcm" to "fcm-token-device-2")
        // The second registration carries the first one's user_id, and its token replaces the
        // first in Prefs.
        val google = register(
            "user_gid" to "104729384756102938475", "user_id" to anonymous.userDetails[0].userId,
            "user_email" to "neha.kapoor@example.com", "user_name" to "Neha Kapoor",
            "user_dp" to "https://images.example.com/neha.png", "user_fcm" to "fcm-token-device-2")
        val author = google.userDetails[0]
        val travel = call { readCaptionCategories(categoryQuery()) }!!.categoryData.first { it.catName == "Travel" }

        // the body ContributionPresenter.submitContribution builds
        val body = JsonObject().apply {
            addProperty("caption", "Collect moments, not things.")
            addProperty("category_oid", travel._id)
            addProperty("category_name", travel.catName)
            addProperty("country", "")
            // The leading @ is stripped before sending, which is why the link asserted at 752 has
            // none.
            addProperty("contributor_link", "@neha.writes".replace("@", ""))
            addProperty("contributor", author.userGid)
            addProperty("contributor_identity", author.userDp)
            addProperty("status", "pending")
        }
        val created = call { createCaptionPublic(body) }!!
        assertTrue(created.message, created.success)

        val submissions = call { readUserContributions(author.userGid, 0) }!!

        assertTrue(submissions.success)
        // single() fails unless exactly one submission is listed.
        val mine = submissions.captionData.single()
        assertEquals("Collect moments, not things.", mine.caption)
        assertEquals("pending", mine.status)
        assertEquals("Travel", mine.categoryName)
        // The body sent the author's gid as contributor, but the listing reports the author's id
        // as contributorUid.
        assertEquals(author.id, mine.contributorUid)
        assertEquals("neha.writes", mine.contributorLink)
    }
}
