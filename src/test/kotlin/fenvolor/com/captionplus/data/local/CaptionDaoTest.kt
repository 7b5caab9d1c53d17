/*
 * Tests the Room DAO under a plain Application, so none of the app's own startup runs. Each test
 * starts from empty tables. Together they check how user rows with nested lists are written and
 * replaced, how notifications are keyed by time, which flags read zero, and how click counts order
 * categories and tools.
 */
package fenvolor.com.captionplus.data.local

import android.app.Application
import fenvolor.com.captionplus.model.CaptionCategory
import fenvolor.com.captionplus.model.CaptionScoreData
import fenvolor.com.captionplus.model.Favourite
import fenvolor.com.captionplus.model.Language
import fenvolor.com.captionplus.model.NotificationModel
import fenvolor.com.captionplus.model.ToolboxPojo
import fenvolor.com.captionplus.model.UserModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CaptionDaoTest {

    /**
     * This is a getter, so each use goes back through AppDataBase.getAppDatabase instead of
     * keeping one DAO.
     */
    private val dao get() = AppDataBase.getAppDatabase(RuntimeEnvironment.getApplication()).captionDao()

    @Before
    fun emptyTables() {
        // clearAllTables removes the rows but keeps the database instance, so the tests in this
        // class share it.
        AppDataBase.getAppDatabase(RuntimeEnvironment.getApplication()).clearAllTables()
    }

    /**
     * The favourite's id is derived from the caption id, so c1 gives f-c1. Only captionId is
     * asserted.
     */
    private fun favourite(captionId: String) =
            Favourite("f-$captionId", captionId, "caption $captionId", null, "u1", "", "Love", "approved", "", null, "imageCaption")

    @Test
    fun theStoredUserKeepsItsLanguagesAndFavouritesAndIsReplacedOnClear() {
        val user = UserModel().apply {
            id = "oid-1"
            userGid = "gid-1"
            userLang = listOf(Language("l1", "en", "English", "text", "approved", "en.png", "#112233"))
            userFavourites = arrayListOf(favourite("c1"), favourite("c2"))
        }
        dao.insertUser(user)

        // dao.userDetails and dao.getUserDetails() call the same getter. The read-back shows that
        // languages and favourites survive storage.
        assertEquals("gid-1", dao.userDetails.userGid)
        assertEquals(listOf("c1", "c2"), dao.getUserDetails().userFavourites.map { it.captionId })
        assertEquals("English", dao.userDetails.userLang[0].langName)

        // a favourite added on one screen is written back as the whole user row
        user.userFavourites.removeAt(0)
        // The row keeps id oid-1, and the read-back shows only c2. The insert must therefore
        // replace the stored row rather than add a second one.
        dao.insertUser(user)
        assertEquals(listOf("c2"), dao.userDetails.userFavourites.map { it.captionId })

        // The clear and the insert run in one requestBlockingWrite block, and the read after it
        // sees only the new user.
        AppDataBase.getInstance(RuntimeEnvironment.getApplication()).requestBlockingWrite {
            dao.clearUserDetails()
            dao.insertUser(UserModel().apply { id = "oid-2"; userGid = "gid-2" })
        }
        assertEquals("gid-2", dao.userDetails.userGid)
        // A user built with no favourites reads back as an empty list, not null.
        assertEquals(0, dao.userDetails.userFavourites.size)
    }

    @Test
    fun notificationsAreListedAndDeletedByTheirTime() {
        // Notifications are inserted with createdAt 100 and 200. The listing asserted is in that
        // order, which is both insertion and time order.
        dao.insertNotification(
                NotificationModel().apply { createdAt = 100; title = "first" },
                NotificationModel().apply { createdAt = 200; title = "second" })

        assertEquals(listOf("first", "second"), dao.loadAllNotifications().map { it.title })

        // The delete takes the createdAt value, so 100 removes "first".
        dao.deleteNotification(100)
        assertEquals(listOf("second"), dao.loadAllNotifications().map { it.title })

        dao.deleteAllNotification()
        assertEquals(0, dao.loadAllNotifications().size)
    }

    @Test
    fun captionFlagsReadZeroUntilStored() {
        // A missing caption yields a null row, while the flag queries answer 0.
        assertNull(dao.getCaptionFromId("c1"))
        assertEquals(0, dao.checkIsBookmarked("c1"))

        // A score row with only upVote set leaves checkIsBookmarked at 0.
        dao.insertCaptionScore(CaptionScoreData().apply { captionId = "c1"; upVote = 1 })
        assertEquals("c1", dao.getCaptionFromId("c1").captionId)
        assertEquals(1, dao.checkIsUpVoted("c1"))
        assertEquals(0, dao.checkIsBookmarked("c1"))
    }

    @Test
    fun categoryClicksAreCountedAndOrderTheList() {
        val love = CaptionCategory().apply { catId = "love"; catName = "Love" }
        val travel = CaptionCategory().apply { catId = "travel"; catName = "Travel" }
        val hidden = CaptionCategory().apply { catId = "old"; catStatus = "pending" }
        listOf(love, travel, hidden).forEach { dao.insertCaptionCategories(it) }

        // Travel gets 2 clicks and Love 1, so the list at 594 puts Travel before Love. The pending
        // category is left out of the "approved" list, while the two without a set status are in
        // it.
        dao.updateClickCount("travel")
        dao.updateClickCount("travel")
        dao.updateClickCount("love")

        assertEquals(2, dao.getCaptionCategoryClick("travel"))
        assertEquals(listOf("Travel", "Love"), dao.loadCaptionCategories("approved").map { it.catName })

        // a resync rewrites the row, then puts back the clicks read before it
        val clicks = dao.getCaptionCategoryClick("love")
        // The click count is read before the row is rewritten and put back with updateClicks after
        // it.
        dao.insertCaptionCategories(love)
        dao.updateClicks("love", clicks)
        assertEquals(1, dao.getCaptionCategoryClick("love"))
    }

    @Test
    fun trendingToolsAreTheActiveOnesMostClickedFirst() {
        // Every tool is inserted, then GRID_MAKER is clicked once. loadTrendingTools(true) returns
        // all of them with GRID_MAKER first.
        ToolboxPojo.getTools().forEach { dao.insertTool(it) }
        dao.updateToolClicks(ToolboxPojo.GRID_MAKER)

        val trending = dao.loadTrendingTools(true)

        assertEquals(ToolboxPojo.getTools().size, trending.size)
        assertEquals(ToolboxPojo.GRID_MAKER, trending[0].title)
        assertEquals(1, dao.getTool(ToolboxPojo.GRID_MAKER)!!.clicks)
        // An unknown title returns null rather than throwing.
        assertNull(dao.getTool("No such tool"))
    }
}
