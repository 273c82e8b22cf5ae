/*
 * Standalone game activity that wraps its base context through the platform singleton before
 * attaching it. It initializes the SDK on creation and forwards key-down events to the GL surface
 * view.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import com.selvinex.sdk.YqPlatform;
import com.selvinex.sdk.utils.YqLog;

import org.cocos2dx.javascript.act.BaseActivity;
import org.cocos2dx.javascript.plugin.YqSdkMgr;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class GameTwActivity2 extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Unlike GameActivity, the game starts after every init callback, whatever code it
            // reports.
            YqSdkMgr.doInit(this, (code, msg) -> {
                YqLog.d("GameActivity -> doInit：" + msg);
                YqSdkMgr.startGame();
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The wrapped context must be passed to super here, because later resource and class
        // lookups go through the attached base.
        super.attachBaseContext(YqPlatform.getInstance().attachBaseContext(base));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return Cocos2dxGLSurfaceView.getInstance().onKeyDown(keyCode, event);
    }
}
