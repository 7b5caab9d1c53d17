package fenvolor.com.captionplus.ui.activity.notification

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.google.firebase.messaging.RemoteMessage
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.customView.SwipeToDelete
import fenvolor.com.captionplus.firebase.FirebaseMessageNotify
import fenvolor.com.captionplus.ui.activity.contestDetails.ContestDetailsActivity
import fenvolor.com.captionplus.ui.activity.contests.followController
import fenvolor.com.captionplus.ui.activity.fullScreenCaption.FullScreenCaptionActivity
import fenvolor.com.captionplus.ui.activity.main.MainActivity
import fenvolor.com.captionplus.ui.dialogs.delete.DeleteDialog
import fenvolor.com.captionplus.ui.dialogs.login.SignInAppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer

/** Push notifications and the notification centre. */
class NotificationTest : SignInAppTest() {

    /**
     * Each call builds and creates a new service and passes a RemoteMessage made of the given data
     * pairs, with no notification part. The short sleep gives back-to-back pushes distinct arrival
     * keys.
     */
    private fun push(vararg data: Pair<String, String>) {
        Robolectric.buildService(FirebaseMessageNotify::class.java).create().get().onMessageReceived(RemoteMessage(mapOf(*data), null))
        Thread.sleep(5) // stored rows are keyed by their arrival time
    }

    @Test
    fun aPushIsShownAndStoredAndItsTapOpensTheScreenItNames() {
        mainScreen()
        push("Todo" to "SpecificCaption", "Target" to "cap1002", "title" to "Trending now", "message" to "A caption you may like")

        // single() fails unless exactly one notification was posted.
        val posted = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        assertEquals("Trending now", posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("A caption you may like", posted.extras.getString(Notification.EXTRA_TEXT))
        dao.loadAllNotifications().single().let { assertEquals("SpecificCaption" to "cap1002", it.todo to it.target) }

        // The content intent's shadow records the intents it wraps, and the last one is what a tap
        // would start.
        val tap = shadowOf(posted.contentIntent).savedIntents.last()
        assertStarted(MainActivity::class.java, tap)
        // Starting MainActivity with the tap's intent must lead it to start the caption screen
        // with the pushed id.
        val main = start(MainActivity::class.java, tap)
        val opened = startedNext(FullScreenCaptionActivity::class.java)
        assertEquals("cap1002", opened.getStringExtra("caption_id"))
    }

    /**
     * Two stored pushes appear in the centre. A contest row opens its contest, a swipe deletes one
     * row, and the clear dialog deletes the rest.
     */
    @Test
    fun theCentreListsStoredNotificationsOpensThemAndDeletesThem() {
        val main = mainScreen()
        push("Todo" to "openContest", "Target" to "monsoon21", "title" to "New contest")
        push("Todo" to "singleCaption", "Target" to "cap1003", "title" to "Your caption was liked")

        // The drawer's notification item starts the centre screen.
        main.view<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_notification, 0)
        val centre = follow(NotificationActivity::class.java)
        val list = centre.view<RecyclerView>(R.id.notification_captions_recycler).layOut()
        assertEquals(2, list.count())
        val row = { i: Int -> list.findViewHolderForAdapterPosition(i)!! }
        // The two titles are compared as a set because the test does not fix their order.
        assertEquals(setOf("New contest", "Your caption was liked"), (0..1).map { row(it).itemView.findViewById<TextView>(R.id.titleTxt).text.toString() }.toSet())

        // The contest row's position is looked up, since either row may come first.
        val contestRow = (0..1).first { row(it).itemView.findViewById<TextView>(R.id.titleTxt).text == "New contest" }
        row(contestRow).itemView.performClick()
        assertEquals("monsoon21", startedNext(ContestDetailsActivity::class.java).getStringExtra("contest_id"))

        // SwipeToDelete is built and its onSwiped called directly with LEFT. That must drop the
        // row both from the list and from the stored notifications.
        SwipeToDelete(centre).onSwiped(row(contestRow), ItemTouchHelper.LEFT)
        assertEquals(1, list.count())
        assertEquals(listOf("Your caption was liked"), dao.loadAllNotifications().map { it.title })

        // The toolbar's delete item opens a DeleteDialog, and the dialog's delete button clears
        // every stored notification.
        shadowOf(centre).clickMenuItem(R.id.deleteIcon)
        idle()
        val dialog = centre.supportFragmentManager.fragments.filterIsInstance<DeleteDialog>().single()
        dialog.requireView().findViewById<View>(R.id.delete).performClick()
        idle()
        assertTrue(dao.loadAllNotifications().isEmpty())
        assertEquals(0, list.count())
        // Once the list is empty, the empty-state view is shown.
        assertEquals(View.VISIBLE, centre.view<View>(R.id.noDataFound_ll).visibility)
    }

    @Test
    fun aPushWithOnlyANotificationPartKeepsItsImageAndStoresNoNullText() {
        mainScreen()
        val image = StandInServer.baseUrl + "media/story_bookshop.jpg"
        Robolectric.buildService(FirebaseMessageNotify::class.java).create().get()
            .onMessageReceived(RemoteMessage(emptyMap(), RemoteMessage.Notification("New stories", "Read today's picks", Uri.parse(image))))

        val stored = dao.loadAllNotifications().single()
        assertEquals(image, stored.notiImageUrl)
        assertEquals("" to "", stored.todo to stored.target)
    }

    /**
     * The clear dialog, recreated along with its screen, must still delete the stored
     * notifications when confirmed.
     */
    @Test
    fun theClearDialogStillClearsAfterTheScreenIsRebuilt() {
        val main = mainScreen()
        push("Todo" to "openContest", "Target" to "monsoon21", "title" to "New contest")
        main.view<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_notification, 0)
        // The controller is kept so the screen can be recreated while the dialog is open.
        val controller = followController(NotificationActivity::class.java)
        shadowOf(controller.get()).clickMenuItem(R.id.deleteIcon)
        idle()

        // A rotation: the system rebuilds the screen and the dialog on it.
        val centre = controller.recreate().get()
        centre.supportFragmentManager.fragments.filterIsInstance<DeleteDialog>().single().requireView().findViewById<View>(R.id.delete).performClick()
        idle()
        assertTrue(dao.loadAllNotifications().isEmpty())
    }
}
