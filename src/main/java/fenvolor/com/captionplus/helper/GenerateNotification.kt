package fenvolor.com.captionplus.helper

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import fenvolor.com.captionplus.R
import fenvolor.com.captionplus.model.NotificationModel
import fenvolor.com.captionplus.ui.activity.main.MainActivity
import fenvolor.com.captionplus.utils.Config

object GenerateNotification {

    fun sendNotification(context: Context, notification: NotificationModel) {
        // Channels exist only from O onward, so the channel setup and this builder path are
        // limited to those versions.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creating a channel whose ID already exists does not add a second one, so this can
            // run on every call.
            val channel = NotificationChannel(
                "captionplus-01", "captionplus",
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(channel)
            val notiFication = NotificationCompat.Builder(context, channel.id)
                .setSmallIcon(R.mipmap.ic_launcher_foreground)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setContentTitle(notification.title)
                .setContentText(notification.message)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            // The image is skipped both when the URL is empty and when it holds the literal text
            // "null". Either case leaves a plain text notification.
            if(notification.notiImageUrl.isNotEmpty() && notification.notiImageUrl!="null") {
                notiFication.setStyle(
                NotificationCompat.BigPictureStyle()
                .bigPicture(Config.getBitmapfromUrl(notification.notiImageUrl)))
            }

            val resultIntent = Intent(context, MainActivity::class.java)

            resultIntent.putExtra("Target",notification.target)
            resultIntent.putExtra("Todo",notification.todo)
            val stackBuilder = TaskStackBuilder.create(context)
            stackBuilder.addNextIntent(resultIntent)
            val resultPending = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
            notiFication.setContentIntent(resultPending)
            // With a constant ID, a second call updates the visible notification instead of
            // stacking a new one.
            val notificationId = 1
            notificationManager.notify(notificationId, notiFication.build())
        } else {

            // NotificationCompat ignores the channel ID below O, so the builder here needs no
            // channel registration.
            val notificationManager = NotificationManagerCompat.from(context)
            val builder = NotificationCompat.Builder(context,"captionplus-01")
            builder.setSmallIcon(R.drawable.caption_icon_round)
            builder.setContentTitle(notification.title)
            builder.setContentText(notification.message)
            if(notification.notiImageUrl.isNotEmpty() && notification.notiImageUrl!="null") {
                builder.setStyle(
                    NotificationCompat.BigPictureStyle()
                        .bigPicture(Config.getBitmapfromUrl(notification.notiImageUrl)))
            }
            builder.setAutoCancel(true)
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))

            val notificationTapIntent = Intent(context, MainActivity::class.java)

            notificationTapIntent.putExtra("Target",notification.target)
            notificationTapIntent.putExtra("Todo",notification.todo)

            val taskStackBuilder = TaskStackBuilder.create(context)
            taskStackBuilder.addNextIntent(notificationTapIntent)
            // This mirrors the O+ path: the same request code and flag, so the extras are replaced
            // in the same way.
            val notificationTapPendingIntent = taskStackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT)

            builder.setContentIntent(notificationTapPendingIntent)
            val notification = builder.build()
            notificationManager.notify(1,notification)

    }
    }
}
