package com.selvinex.sdk.myApplication;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.selvinex.sdk.base.IApplication;
import com.selvinex.sdk.utils.ResUtil;
import com.selvinex.sdk.utils.SDKTools;
import com.selvinex.sdk.utils.YqLog;

/**
 * The framework's application delegate: readies ResUtil and forwards the application lifecycle to
 * the game's IApplication named by the meta-data key "YqSDK.ApplicationProxy", if any.
 */
public class YqApplicationImpl implements IApplication {
    private IApplication proxy;

    @Override
    public void attachBaseContext(Application app, Context base) {
        ResUtil.init(app);
        String name = SDKTools.getMetaData(base, "YqSDK.ApplicationProxy");
        Object object = name == null ? null : SDKTools.newInstance(name, null);
        if (object instanceof IApplication) {
            proxy = (IApplication) object;
            proxy.attachBaseContext(app, base);
        } else {
            YqLog.d("YqApplicationImpl", "no application proxy: " + name);
        }
    }

    @Override
    public void onCreate() {
        if (proxy != null) {
            proxy.onCreate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        if (proxy != null) {
            proxy.onConfigurationChanged(configuration);
        }
    }

    @Override
    public void onTerminate() {
        if (proxy != null) {
            proxy.onTerminate();
        }
    }
}
