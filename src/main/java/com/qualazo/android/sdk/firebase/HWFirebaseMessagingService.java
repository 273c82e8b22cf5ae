/*
 * Receives Firebase Cloud Messaging pushes and token refreshes. A notification message whose data
 * has origin "helpshift" goes to HelpshiftHelper; any other notification message goes to the
 * callback held by CustomerServiceManager.instance. A new token is stored in HWFirebaseManager and
 * then passed to that same callback.
 */
package com.qualazo.android.sdk.firebase;

import android.util.Log;

import com.qualazo.android.sdk.thirdsdk.HelpshiftHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import session.CustomerServiceManager;

public class HWFirebaseMessagingService extends FirebaseMessagingService  {

    private static final String TAG = "QGFirebaseMsgService";
    /**
     * 接收来自于firebase的推送消息
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i(TAG, "onMessageReceived");
        // Messages with only a data part and no notification part are logged and then ignored.
        if (remoteMessage.getNotification() != null) {
            Log.i(TAG, "remoteMessage Title:" + remoteMessage.getNotification().getTitle());
            Log.i(TAG, "remoteMessage messageBody:" + remoteMessage.getNotification().getBody());
            Map<String, String> data = remoteMessage.getData();
            String origin = data.get("origin");
            Log.i(TAG, "remoteMessage origin:" + data.get("origin"));
            // An absent origin key gives null, and such messages fall through to the
            // customer-service callback.
            if(origin != null && origin.equals("helpshift")){
                HelpshiftHelper.INSTANCE.handlePush(data);
            }else {
                CustomerServiceManager.instance.getCallback().onMessageReceived(remoteMessage);
            }
        }

    }

    @Override
    public void onNewToken(String token) {

        Log.i(TAG, "Refreshed token: " + token);
        // setToken runs before the argument-less onNewToken, so the manager already holds the new
        // token when it is notified.
        HWFirebaseManager.getInstance(getApplicationContext()).setToken(token);
        HWFirebaseManager.getInstance(getApplicationContext()).onNewToken();
        CustomerServiceManager.instance.getCallback().onNewToken(token);
    }
}
