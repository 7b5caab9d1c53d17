/*
 * Configures app-wide services once per process, when the Application is created and before any
 * activity or service runs. It sets up the preferences helper, starts a remote config fetch,
 * creates the upload notification channel, hands that channel ID to the upload service library and
 * initializes the Audience Network SDK. The channel is created before the upload library is
 * configured, so the channel already exists when upload notifications are posted on API 26 and
 * above.
 */
package fenvolor.com.captionplus

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.facebook.ads.AudienceNetworkAds
import fenvolor.com.captionplus.firebase.RemoteConfigHelper
import fenvolor.com.captionplus.utils.Prefs
import net.gotev.uploadservice.UploadServiceConfig

class RootApplication : Application() {


    override fun onCreate() {
        super.onCreate()

        Prefs.Builder()
                .setContext(this)
                .setMode(Context.MODE_PRIVATE)
                .setPrefsName("fenvolor.com.captionplus")
                .setUseDefaultSharedPreference(true)
                .build()

        RemoteConfigHelper.fetchData()

        createNotificationChannel()

        // The channel ID passed here must match the one used in createNotificationChannel; false
        // turns off the library's debug mode.
        UploadServiceConfig.initialize(this,
                notificationChannelID,
                false
        )

        AudienceNetworkAds.initialize(this)

    }

    /**
     * Below API 26 nothing runs, because notifications there have no channels.
     */
    private fun createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = "TestApp Channel"
            // Low importance shows upload notifications without sound.
            val importance = NotificationManager.IMPORTANCE_LOW
            val channel = NotificationChannel(notificationChannelID, name, importance)

            // Register the channel with the system
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Repeating this call on each launch with the same ID does not create a second
            // channel.
            notificationManager.createNotificationChannel(channel)
        }
    }

    companion object {

        /**
         * This is the single ID shared by channel creation and the upload service configuration.
         */
        const val notificationChannelID = "UploadFileChannel"
    }
}
