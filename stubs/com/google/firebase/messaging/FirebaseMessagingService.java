// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService. API: a Service with the
// overridable onMessageReceived(RemoteMessage) and onNewToken(String), both empty here. Without FCM
// nothing calls them; a test calls them on a service instance (e.g. Robolectric's buildService).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base class of the app's push receiver.
 */
public abstract class FirebaseMessagingService extends Service {

    /** A push message arrived. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** The registration token changed. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
