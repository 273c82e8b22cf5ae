// Stand-in for the QooApp OpenSDK (QooApp store sign-in). Without the QooApp service no user can
// sign in: initialize answers onError("QooApp not available"); logout answers onSuccess("").
// Tests read the static counts initializeCount and logoutCount.
package com.qooapp.opensdk;

import android.app.Activity;

import com.qooapp.opensdk.common.QooAppCallback;

/**
 * QooApp sign-in session.
 */
public final class QooAppOpenSDK {

    private static final QooAppOpenSDK INSTANCE = new QooAppOpenSDK();

    public static int initializeCount;
    public static int logoutCount;

    private QooAppOpenSDK() {
    }

    public static QooAppOpenSDK getInstance() {
        return INSTANCE;
    }

    public static void initialize(QooAppCallback callback, Activity activity) {
        initializeCount++;
        callback.onError("QooApp not available");
    }

    /** No one is signed in here, so logging out always succeeds. */
    public void logout(QooAppCallback callback, Activity activity) {
        logoutCount++;
        callback.onSuccess("");
    }
}
