// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging), not
// served here: the Service base class that receives messages. Nothing delivers pushes here; a test
// hands a RemoteMessage to onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public FirebaseMessagingService() {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    /**
     * Returns null here, while the library's service returns a binder from onBind.
     */
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
