/*
 * Application subclass that forwards its lifecycle callbacks to a YqApplicationImpl held as
 * IApplication. Each override runs the superclass step first and then the delegate's.
 */
package com.selvinex.bbt;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.selvinex.sdk.base.IApplication;
import com.selvinex.sdk.myApplication.YqApplicationImpl;

public class BBTApplication extends com.qualazo.android.sdk.BbtSdkApplication {

    IApplication iApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        // Safe to use here because Android calls attachBaseContext before onCreate, and that is
        // where iApplication is assigned.
        iApplication.onCreate();
    }

    @Override
    public void attachBaseContext(Context base)
    {
        // Created before super.attachBaseContext so the delegate exists for every later callback.
        iApplication = new YqApplicationImpl();
        super.attachBaseContext(base);
        iApplication.attachBaseContext(this, base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        iApplication.onConfigurationChanged(newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        iApplication.onTerminate();
    }

}
