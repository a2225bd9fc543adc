// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService, written for this project: a plain
// android.app.Service whose onMessageReceived the host (or a test) calls with a RemoteMessage.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
