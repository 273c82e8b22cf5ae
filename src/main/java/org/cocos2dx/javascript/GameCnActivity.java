/*
 * Routes this activity's resources, class loader and assets through the platform singleton,
 * passing the default values from the superclass as the base.
 */
package org.cocos2dx.javascript;

import android.content.res.AssetManager;
import android.content.res.Resources;

import com.selvinex.sdk.YqPlatform;

public class GameCnActivity extends GameActivity {
    @Override
    public Resources getResources() {
        return YqPlatform.getInstance().getResources(super.getResources());
    }

    @Override
    public ClassLoader getClassLoader() {
        return YqPlatform.getInstance().getClassLoader(super.getClassLoader());
    }

    @Override
    public AssetManager getAssets() { return YqPlatform.getInstance().getAssets(super.getAssets()); }
}
