// Stand-in for the QooApp OpenSDK (QooApp store sign-in), as on a device where the QooApp service
// is present: initialize succeeds; logout succeeds after a successful initialize and answers an
// error if initialize never ran. Tests read the static counts initializeCount and logoutCount.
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

    private static boolean initialized;

    private QooAppOpenSDK() {
    }

    public static QooAppOpenSDK getInstance() {
        return INSTANCE;
    }

    public static void initialize(QooAppCallback callback, Activity activity) {
        initializeCount++;
        initialized = true;
        callback.onSuccess("");
    }

    public void logout(QooAppCallback callback, Activity activity) {
        logoutCount++;
        if (initialized) {
            callback.onSuccess("");
        } else {
            callback.onError("QooApp is not initialized");
        }
    }
}
