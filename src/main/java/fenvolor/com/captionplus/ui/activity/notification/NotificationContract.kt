package fenvolor.com.captionplus.ui.activity.notification

import android.content.Context
import fenvolor.com.captionplus.model.NotificationModel
import fenvolor.com.captionplus.mvp.BaseMvpPresenter
import fenvolor.com.captionplus.mvp.BaseMvpView

/**
 * Pairs the notification screen's view and presenter: the presenter loads notifications with a
 * Context and hands the resulting list to showNotification.
 */
object NotificationContract {
    interface View : BaseMvpView {
        fun showNotification(notificationList: List<NotificationModel>)
    }

    interface Presenter : BaseMvpPresenter<View> {
        fun loadNotifictions(context: Context)
    }
}
