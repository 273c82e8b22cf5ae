/*
 * Callback for push events: a refreshed token, the result of a token request, and incoming
 * messages.
 */
package com.qualazo.android.sdk.firebase;

import com.google.firebase.messaging.RemoteMessage;

public interface HWFirebaseCallback {

    public void onNewToken(String token);
    public void onGetToken(boolean status, String token);

    public void onMessageReceived(RemoteMessage remoteMessage);
}
