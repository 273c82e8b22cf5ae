/*
 * Declares four Application lifecycle hooks; attachBaseContext alone receives both the application
 * object and the base context it was given.
 */
package com.selvinex.sdk.base;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Application lifecycle delegate. attachBaseContext runs before onCreate.
 */
public interface IApplication {
    void onCreate();

    void onTerminate();

    void onConfigurationChanged(Configuration configuration);

    void attachBaseContext(Application app, Context base);
}
