/*
 * Keeps a static handle on the current game activity and the Application. It uses that handle to
 * run JavaScript on the Cocos2d-x GL thread. Calls of the form cc.method(args) are built as
 * strings and evaluated through the JS bridge, guarded so a missing method is skipped.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.selvinex.sdk.utils.ResUtil;
import com.selvinex.sdk.utils.YqLog;

import java.lang.ref.WeakReference;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class ActivityMgr {

    /**
     * A weak reference, so this static field does not keep a finished activity alive.
     */
    private static WeakReference<AppActivity> weakReference;
    private static Application application;

    public static void init(AppActivity activity) {
        weakReference = new WeakReference<>(activity);
    }

    public static void clean() {
        if (weakReference != null) {
            weakReference.clear();
            weakReference = null;
        }
    }

    /**
     * If no activity is found, the script is dropped silently rather than queued.
     */
    public static void runOnGLThread(final String script) {
        AppActivity activity = (AppActivity)ActivityMgr.getActivity();
        if (activity != null) {
            activity.runOnGLThread(() -> {
                YqLog.d("runOnGLThread:" + script);
                Cocos2dxJavascriptJavaBridge.evalString(script);
            });
        }
    }

    public static void runGL (String method, String... args) {
        runOnGLThread(JsBridgeValue(method, args));
    }

    public static void runGL (String method) {
        runOnGLThread(JsBridgeValue(method));
    }

    /**
     * Arguments are joined with commas and inserted raw, without quoting. For example, path "foo"
     * with "1","2" gives "cc.foo && cc.foo(1,2)", and with no arguments gives "cc.foo &&
     * cc.foo()". String arguments must already carry their own JS quotes.
     */
    private static String JsBridgeValue(String path, String...value) {
        String arg = "";
        if (value != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < value.length; i++) {
                if ( i > 0 && i <= value.length -1) {
                    sb.append(",");
                }

                sb.append(value[i]);
            }
            arg = sb.toString();
        }

        return "cc." + path +" && cc." + path +"("+arg+")";
    }

    public static Activity getActivity() {
        if (weakReference != null && weakReference.get() != null) {
            return weakReference.get();
        } else {
            ResUtil.init(AppActivity.getContext());
            return (Activity)AppActivity.getContext();
        }
    }

    public static Context getApplicationContext() {
         // Prefers the Application stored by setApplication and otherwise derives one from the
         // activity context.
         return null==application ? AppActivity.getContext().getApplicationContext() : application;
    }

    public static void setApplication(Application application) {
        ActivityMgr.application = application;
    }
}
