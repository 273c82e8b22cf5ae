package com.qualazo.android.sdk.firebase;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.qualazo.android.sdk.SdkCore;
import com.qualazo.android.sdk.thirdsdk.HelpshiftHelper;
import com.qualazo.android.sdk.utils.log.BBTLog;

import session.CustomerServiceManager;

/**
 * Keeps this device's push token and analytics app instance id, which every request sends as
 * firebase_token and firebase_app_id. Both are asked for once, when the manager is created.
 */
public class HWFirebaseManager {

    private static HWFirebaseManager instance;

    private String fMToken = "";
    private String appInstanceId = "";

    private HWFirebaseManager(Context context) {
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                boolean ok = task.isSuccessful() && task.getResult() != null;
                if (ok) {
                    setToken(task.getResult());
                }
                CustomerServiceManager.instance.getCallback().onGetToken(ok, fMToken);
            });
            if (context != null) {
                FirebaseAnalytics.getInstance(context).getAppInstanceId().addOnCompleteListener(task -> {
                    if (task.isSuccessful() && task.getResult() != null) {
                        appInstanceId = task.getResult();
                    }
                });
            }
        } catch (Exception e) {
            BBTLog.e("HWFirebaseManager", "firebase unavailable: " + e.getMessage());
        }
    }

    /**
     * Uses the SDK's context.
     */
    public static HWFirebaseManager getInstance() {
        return getInstance(SdkCore.getInstance().getContext());
    }

    public static synchronized HWFirebaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new HWFirebaseManager(context == null ? null : context.getApplicationContext());
        }
        return instance;
    }

    /**
     * "" until the token is known.
     */
    public String getfMToken() {
        return fMToken;
    }

    /**
     * "" until the id is known.
     */
    public String getAppInstanceId() {
        return appInstanceId;
    }

    public void setToken(String token) {
        fMToken = token == null ? "" : token;
    }

    /**
     * Hands the stored token to Helpshift so its pushes reach this device.
     */
    public void onNewToken() {
        if (!fMToken.isEmpty()) {
            HelpshiftHelper.INSTANCE.registerPushToken(fMToken);
        }
    }
}
