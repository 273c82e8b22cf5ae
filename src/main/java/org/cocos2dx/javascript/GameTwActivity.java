/*
 * Variant of the game activity whose key-down handling skips the parent's logging. It pauses and
 * resumes the engine helper and GL view on stop and restart, always after the superclass call.
 */
package org.cocos2dx.javascript;

import android.view.KeyEvent;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

public class GameTwActivity extends GameActivity{



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return Cocos2dxGLSurfaceView.getInstance().onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Cocos2dxHelper.onResume();
        getGLSurfaceView().onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        Cocos2dxHelper.onPause();
        getGLSurfaceView().onPause();
    }
}
