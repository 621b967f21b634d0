package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService: a Service with the two
 * hooks the app overrides, onMessageReceived and onNewToken. Nothing delivers messages here.
 */
public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** A new push token was made. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
