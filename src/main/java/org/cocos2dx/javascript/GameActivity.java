/*
 * Main game activity. It forwards hardware key events to the Cocos2d-x GL surface view singleton.
 * On creation it starts SDK initialization, whose callback launches the game and sets up crash
 * reporting.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.selvinex.sdk.utils.YqLog;

import org.cocos2dx.javascript.act.BaseActivity;
import org.cocos2dx.javascript.bugly.BuglyExt;
import org.cocos2dx.javascript.plugin.YqSdkMgr;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class GameActivity extends BaseActivity {
    private static final String TAG = GameActivity.class.getName();
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        Log.d(TAG, "onKeyDown: " + keyCode);
        return Cocos2dxGLSurfaceView.getInstance().onKeyDown(keyCode, event);
    }
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        Log.d(TAG, "onKeyUp: " + keyCode);
        return Cocos2dxGLSurfaceView.getInstance().onKeyUp(keyCode, event);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The callback is asynchronous, so the game only starts once the SDK reports back.
            YqSdkMgr.doInit(this, (code, msg) -> {
                YqLog.d("GameActivity -> doInit：" + msg);
                // Only code 1 starts the game. Crash reporting is initialized after any result.
                if (code == 1) {
                    YqSdkMgr.startGame();
                }
                BuglyExt.initCnBugly(GameActivity.this);
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
