/*
 * Reads every stored notification through the database DAO and passes it to the attached view.
 * With no view attached, the safe call skips the database read entirely.
 */
package fenvolor.com.captionplus.ui.activity.notification

import android.content.Context
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.mvp.BaseMvpPresenterImpl

class NotificationPresenter : BaseMvpPresenterImpl<NotificationContract.View>(), NotificationContract.Presenter {

    override fun loadNotifictions(context: Context) {
        mView?.showNotification(AppDataBase.getAppDatabase(context).captionDao().loadAllNotifications())
    }


}
