// Stand-in for Upload Service (v4)'s UploadServiceConfig: keeps the notification channel and debug flag,
// and the OkHttpClient the uploads go through (a test may replace it with setOkHttpClient).
package net.gotev.uploadservice;

import android.app.Application;

import okhttp3.OkHttpClient;

public class UploadServiceConfig {
    private static String defaultNotificationChannel;
    private static boolean debug;
    private static OkHttpClient okHttpClient;

    public static void initialize(Application context, String defaultNotificationChannel, boolean debug) {
        UploadServiceConfig.defaultNotificationChannel = defaultNotificationChannel;
        UploadServiceConfig.debug = debug;
    }

    public static String getDefaultNotificationChannel() {
        return defaultNotificationChannel;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) okHttpClient = new OkHttpClient();
        return okHttpClient;
    }

    public static synchronized void setOkHttpClient(OkHttpClient client) {
        okHttpClient = client;
    }
}
