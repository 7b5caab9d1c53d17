// Stand-in for Firebase Cloud Messaging's service base class: no-op onMessageReceived/onNewToken for the
// app's service to override; no messages arrive here except those a test delivers by calling it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
