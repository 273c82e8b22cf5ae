// Stands in for the Cocos2d-x engine's GL view: a plain view with no GL thread, so events queued
// for the GL thread run at once on the caller's thread.
package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {
    private static Cocos2dxGLSurfaceView instance;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        instance = this;
    }

    /**
     * The view created last.
     */
    public static Cocos2dxGLSurfaceView getInstance() {
        return instance;
    }

    public void queueEvent(Runnable runnable) {
        runnable.run();
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
