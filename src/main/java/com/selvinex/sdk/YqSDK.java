package com.selvinex.sdk;

import android.app.Activity;

import com.selvinex.sdk.impl.ActivityCallbackMgr;

import java.lang.ref.WeakReference;

/**
 * Holds the current game activity and the one lifecycle fan-out of the game activity.
 */
public class YqSDK {
    private static YqSDK instance;

    /**
     * Created with the singleton: the game activity asks for it in attachBaseContext, before any
     * context is set.
     */
    private final ActivityCallbackMgr activityCallbackMgr = new ActivityCallbackMgr();
    private WeakReference<Activity> context;

    public static synchronized YqSDK getInstance() {
        if (instance == null) {
            instance = new YqSDK();
        }
        return instance;
    }

    public void setContext(Activity activity) {
        context = new WeakReference<>(activity);
    }

    /**
     * The activity last given to setContext, or null.
     */
    public Activity getContext() {
        return context == null ? null : context.get();
    }

    public ActivityCallbackMgr getActivityCallbackMgr() {
        return activityCallbackMgr;
    }
}
