/*
 * Game activity that relays lifecycle, permission, activity-result, focus and startActivity events
 * to the SDK's ActivityCallbackMgr, shows the splash overlay on create, and reports memory
 * pressure to the JavaScript engine on the GL thread. Apart from onCreate, each relay runs before
 * its matching super call. Outside onCreate and attachBaseContext, each relay sits in a try/catch
 * on Throwable, so an SDK failure is only printed and the framework call still happens. Android
 * calls attachBaseContext before onCreate, so ActivityMgr.init and the InstallAPK registration
 * come before the splash and the first lifecycle relay.
 */
package org.cocos2dx.javascript.act;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.selvinex.sdk.YqPlatform;
import com.selvinex.sdk.impl.ActivityCallbackMgr;
import com.yq.sdk.installapk.InstallAPK;
import com.yqsdk.game.DevInfo;

import java.lang.ref.WeakReference;

import org.cocos2dx.javascript.ActivityMgr;
import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.device.DeviceMgr;
import org.cocos2dx.javascript.permission.PermissionMgr;
import org.cocos2dx.javascript.permission.RequestCodeDefine;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class BaseActivity extends AppActivity {

    /**
     * Null until callbackMgr() first runs, which is in attachBaseContext; later calls reuse the
     * same instance.
     */
    ActivityCallbackMgr callbackMgr;

    private ActivityCallbackMgr callbackMgr() {
        // Only the first call reaches YqPlatform; if getActivityCallbackMgr returns null, the
        // lookup is repeated on the next call.
        if (callbackMgr == null) {
            callbackMgr = YqPlatform.getInstance().sdk().getActivityCallbackMgr();
        }
        return callbackMgr;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Besides adding the overlay, this records the start time that DeviceMgr.getSplashTime
        // returns.
        DeviceMgr.showSplash();
        // Held weakly, so DevInfo does not keep this activity reachable after it is gone.
        DevInfo.context = new WeakReference<>(this);

        // 透传生命周期回调
        callbackMgr().onCreate(savedInstanceState);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Registered before super.attachBaseContext, ahead of every other callback on this
        // activity.
        ActivityMgr.init(this);
        super.attachBaseContext(newBase);

        // Not wrapped in try/catch, so an exception from the SDK here propagates out of
        // attachBaseContext.
        callbackMgr().setActivityCallback(InstallAPK.getInstance());
    }

    @Override
    public void onStart() {
        // 透传生命周期回调
        try { callbackMgr().onStart(); } catch(Throwable e) { e.printStackTrace(); }
        super.onStart();
        // Each start also relays a focus-gained event to the SDK and the superclass, ahead of the
        // framework's own focus callback.
        this.onWindowFocusChanged(true);
    }

    @Override
    public void onPause() {
        // 透传生命周期回调
        try { callbackMgr().onPause(); } catch(Throwable e) { e.printStackTrace(); }
        super.onPause();
    }

    @Override
    public void onResume() {
        // 透传生命周期回调
        try { callbackMgr().onResume(); } catch(Throwable e) { e.printStackTrace(); }
        super.onResume();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // 透传生命周期回调
        try { callbackMgr().onNewIntent(intent); } catch(Throwable e) { e.printStackTrace(); }
        super.onNewIntent(intent);
    }

    @Override
    public void onStop() {
        // 透传生命周期回调
        try { callbackMgr().onStop(); } catch(Throwable e) { e.printStackTrace(); }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // 透传生命周期回调
        try { callbackMgr().onDestroy(); ActivityMgr.clean(); } catch(Throwable e) { e.printStackTrace(); }
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        // 透传生命周期回调
        try { callbackMgr().onRestart(); } catch(Throwable e) { e.printStackTrace(); }
        super.onRestart();
    }

    @Override
    public void onBackPressed() {
        // 透传生命周期回调
        try { callbackMgr().onBackPressed(); } catch(Throwable e) { e.printStackTrace(); }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 透传生命周期回调
        try { callbackMgr().onConfigurationChanged(newConfig); } catch(Throwable e) { e.printStackTrace(); }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionMgr handles the result first; if it throws, the SDK relay is skipped but super
        // still runs.
        try {
            // 处理权限申请回调
            PermissionMgr.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // 透传生命周期回调
            callbackMgr().onRequestPermissionsResult(requestCode, permissions, grantResults);
        } catch(Throwable e) { e.printStackTrace(); }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // A result for the external-storage request code makes PermissionMgr issue its
            // permission request again before the result is relayed.
            if (requestCode == RequestCodeDefine.REQUEST_CODE_EXTERNAL_STORAGE_PERMISSION) {
                PermissionMgr.requestPermission();
            }

            // 透传生命周期回调
            callbackMgr().onActivityResult(requestCode, resultCode, data);
        } catch(Throwable e) { e.printStackTrace(); }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // 透传生命周期回调
        try { callbackMgr().onWindowFocusChanged(hasFocus); } catch(Throwable e) { e.printStackTrace(); }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void startActivity(Intent intent) {
        // 透传生命周期回调
        try { callbackMgr().startActivity(intent); } catch(Throwable e) { e.printStackTrace(); }
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int req) {
        try { callbackMgr().startActivityForResult(intent, req); } catch(Throwable e) { e.printStackTrace(); }
        super.startActivityForResult(intent, req);
    }

    @Override
    public void onTrimMemory(final int lvl) {
        super.onTrimMemory(lvl);
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // lvl is an int, so it is spliced into the script as a number literal: level 15
                // becomes console.log("onTrimMemory, level = 15");.
                Cocos2dxJavascriptJavaBridge.evalString("console.log(\"onTrimMemory, level = " + lvl +  "\");");
            }
        });
        // Every trim level except TRIM_MEMORY_UI_HIDDEN also runs onLowMemory, so the script hook
        // fires for all levels except that one.
        if (lvl != ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
            this.onLowMemory();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Calls a global onLowMemory function if the script defined one, otherwise only
                // logs; the typeof check avoids a ReferenceError when it is undefined.
                Cocos2dxJavascriptJavaBridge.evalString("if (typeof(onLowMemory) !== \"undefined\") onLowMemory();"
                        + " else console.log(\"onLowMemory\");");
            }
        });
    }
}
