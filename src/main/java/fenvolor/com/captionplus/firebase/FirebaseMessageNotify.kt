/*
 * Handles Firebase Cloud Messaging for the app. Each incoming message becomes a NotificationModel
 * that is shown through GenerateNotification and saved in the local database. Each refreshed token
 * is stored and, when a local user exists, sent to the server. The "user_fcm" preference written
 * here is the one FacebookAuth reads when registering.
 */
package fenvolor.com.captionplus.firebase

import android.content.Context
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import fenvolor.com.captionplus.data.local.AppDataBase
import fenvolor.com.captionplus.data.remote.CaptionPlusClient
import fenvolor.com.captionplus.data.remote.NetworkException
import fenvolor.com.captionplus.helper.GenerateNotification
import fenvolor.com.captionplus.model.NotificationModel
import fenvolor.com.captionplus.utils.Prefs
import com.google.gson.JsonObject

class FirebaseMessageNotify : FirebaseMessagingService() {
    private val TAG = "NotificationData"
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Log.d(TAG, remoteMessage.toString())
        val model = NotificationModel()
        // Fields from the notification payload are set first, and the data block below may replace
        // them. A missing title becomes the text "null" through the string template.
        if (remoteMessage.notification != null) {
            model.title = "${remoteMessage.notification!!.title}"
            model.message = "${remoteMessage.notification!!.body}"
            model.notiImageUrl = "${remoteMessage.notification!!.imageUrl}"
        }
        // getData returns an empty map when there is no data payload, so this block runs for every
        // message, and showing and saving happen only here. Each data key wins over the earlier
        // value; for example, a data "title" overrides the notification title.
        if (remoteMessage.data != null) {
            model.todo = remoteMessage.data["Todo"] ?: model.todo
            model.title = "${if(remoteMessage.data["title"]!=null)remoteMessage.data["title"] else remoteMessage.notification?.title}"
            model.message = "${if(remoteMessage.data["message"]!=null)remoteMessage.data["message"] else remoteMessage.notification?.body}"
            model.notiImageUrl = remoteMessage.data["Image"] ?: model.notiImageUrl
            model.target = remoteMessage.data["Target"] ?: model.target
            model.browserCondition = remoteMessage.data["BrowserCondition"] ?: model.browserCondition
            GenerateNotification.sendNotification(applicationContext, model)
            val notificationDaoAccess = AppDataBase.getAppDatabase(applicationContext).captionDao()
            notificationDaoAccess.insertNotification(model)
        }
    }


    override fun onNewToken(s: String) {
        super.onNewToken(s)
        // Saved before the user check, so a later Facebook registration can send this token even
        // when no user exists yet.
        Prefs.putString("user_fcm", s)
        val notificationDaoAccess = AppDataBase.getAppDatabase(applicationContext).captionDao()
        if(notificationDaoAccess.getUserDetails()!=null) {
            updateToken(applicationContext, s)
        }
    }

    /**
     * Sends the user id and new token on the IO dispatcher. The server reply is not read, and only
     * NetworkException is caught.
     */
    private fun updateToken(context: Context, newToken: String) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val dao = AppDataBase.getAppDatabase(context).captionDao()
                val user = dao.getUserDetails()
                val `object` = JsonObject()
                `object`.addProperty("user_id", user.userId)
                `object`.addProperty("user_fcm", newToken)
                CaptionPlusClient.getInstance(context).updateUser(`object`)
            } catch (networkException: NetworkException) {
                networkException.printStackTrace()
            }
        }
    }
}
