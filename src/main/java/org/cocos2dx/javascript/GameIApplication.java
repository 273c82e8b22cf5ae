/*
 * Application lifecycle hook that stores the Application in attachBaseContext. It then uses that
 * Application in onCreate to set up crash reporting. attachBaseContext must therefore run before
 * onCreate, or onCreate passes null.
 */
package org.cocos2dx.javascript;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.selvinex.sdk.base.IApplication;
import com.selvinex.sdk.utils.SDKTools;

import org.cocos2dx.javascript.bugly.BuglyExt;
import org.cocos2dx.javascript.plugin.YqSdkMgr;

public class GameIApplication implements IApplication {
    private Application application;
    @Override
    public void onCreate() {
        BuglyExt.initBugly(application);
    }

    @Override
    public void onTerminate() {

    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {

    }

    @Override
    public void attachBaseContext(Application app, Context base) {
        this.application = app;
        // The init-finished flag starts true when the base context is not the cn variant, so only
        // the cn variant waits for SDK initialization.
        YqSdkMgr.setInitFinished(!SDKTools.isCn(base));
        ActivityMgr.setApplication(app);
    }
}
