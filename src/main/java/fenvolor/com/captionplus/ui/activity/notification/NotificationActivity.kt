/*
 * Shows the notifications stored in the local database as a swipeable list. In onCreate the
 * activity attaches itself to the presenter and asks it to load. The presenter reads the rows and
 * hands them back through showNotification, which fills notificationListData, the list the adapter
 * draws from. Swiping a row removes it from that list and from the database, and a snackbar offers
 * undo. Deleting everything goes through DeleteDialog, whose result comes back as a
 * NotificationDeleteEvent on the EventBus. The event is delivered only while the activity is
 * registered, between onStart and onStop.
 */
package fenvolor.com.captionplus.ui.activity.notification

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.android.synthetic.main.activity_notification.*
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.callbacks.RemoveItemCallback
import fenvolor.com.captionplus.customView.CustomSnackbar
import fenvolor.com.captionplus.customView.CustomToast
import fenvolor.com.captionplus.customView.SwipeToDelete
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.model.NotificationDeleteEvent
import fenvolor.com.captionplus.model.NotificationModel
import fenvolor.com.captionplus.mvp.BaseMvpActivity
import fenvolor.com.captionplus.ui.dialogs.delete.DeleteDialog
import fenvolor.com.captionplus.utils.Config
import fenvolor.com.captionplus.utils.ToolbarHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NotificationActivity : BaseMvpActivity<NotificationContract.View, NotificationPresenter>(),
    NotificationContract.View, RemoveItemCallback {

    /**
     * The presenter is created along with the activity, but it has no view until onCreate attaches
     * one.
     */
    override var presenter: NotificationPresenter = NotificationPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
        ToolbarHelper.setToolbar(this, "Notification", true)
        // This guard keeps the same view from being attached twice.
        if (!presenter.isViewAttached()) {
            presenter.attachView(this)
        }
        // The presenter calls the DAO and passes the result straight to showNotification, so the
        // list is filled before onCreate returns.
        presenter.loadNotifictions(this)


        retryBtn.setOnClickListener {
            // The no-internet layout is hidden and the load repeated only when Config reports a
            // connection; otherwise only a toast is shown.
            if (Config.checkInternetConnection(this)) {
                noInternetLayout.visibility = View.GONE
                presenter.loadNotifictions(this)
            } else {
                CustomToast.getInstance().setCustomToast(this, "No internet")
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_notification, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.deleteIcon -> {
                // Emptiness is checked against the database rather than the in-memory list, so the
                // delete dialog opens only when at least one row is stored.
                if (AppDataBase.getAppDatabase(this).captionDao().loadAllNotifications().isNotEmpty()) {
                    Config.showFragment(
                        supportFragmentManager,
                        DeleteDialog.getInstance("deleteNotifications"),
                        "deleteCaptionFragment"
                    )
                } else {
                    CustomToast.getInstance().setCustomToast(this, "No notification found")
                }
                // Returning true marks the delete item as handled; every other item falls through
                // to the superclass.
                return true

            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The adapter is given this exact list and holds it by reference. Swipes and delete events
     * change it here and then notify the adapter.
     */
    private val notificationListData: MutableList<NotificationModel> = mutableListOf()
    /**
     * An empty result only shows the placeholder, while a non-empty one is appended to the backing
     * list. The adapter and swipe helper are set up in both cases.
     */
    override fun showNotification(notificationList: List<NotificationModel>) {
        if (notificationList.isEmpty()) {
            noDataFound_ll.visibility = View.VISIBLE
            noItemTxt.text = resources.getString(R.string.no_notification_found)
        } else {
            noDataFound_ll.visibility = View.GONE
            notificationListData.addAll(notificationList)
        }
        notification_captions_recycler.layoutManager = LinearLayoutManager(this)
        notification_captions_recycler.adapter = NotificationAdapter(notificationListData, this)
        val it = ItemTouchHelper(SwipeToDelete(this))
        it.attachToRecyclerView(notification_captions_recycler)

    }


    /**
     * Steps run in order: take the model, drop it from the list, notify, then delete its database
     * row by createdAt, so createdAt serves as the row key. Undo reinserts the same model into the
     * database and at the same index. For example, swiping position 2 of 5 leaves 4 rows, and undo
     * puts it back at 2.
     */
    override fun onItemSwiped(pos: Int) {
        val model = notificationListData[pos]
        notificationListData.removeAt(pos)
        notification_captions_recycler.adapter?.notifyItemRemoved(pos)
        AppDataBase.getAppDatabase(this).captionDao().deleteNotification(model.createdAt)
        CustomSnackbar.dynamicSnackbar("Item removed", this, "Undo") {
            AppDataBase.getAppDatabase(this).captionDao().insertNotification(model)
            notificationListData.add(pos, model)
            notification_captions_recycler.adapter?.notifyItemInserted(pos)
        }
    }

    /**
     * The handler runs on the main thread because it updates views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NotificationDeleteEvent) {
        if (event.isDeleted) {
            // After clear the size is 0, so the placeholder below is always shown.
            notificationListData.clear()
            notification_captions_recycler.adapter?.notifyDataSetChanged()
            if (notificationListData.size < 1) {
                noDataFound_ll.visibility = View.VISIBLE
                noItemTxt.text = resources.getString(R.string.no_notification_found)

            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with unregistration in onStop, so delete events arrive only while
        // the activity is visible.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }
}
