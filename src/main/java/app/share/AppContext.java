package app.share;

import android.content.Context;

import com.qualazo.android.sdk.SdkCore;

/**
 * The context the SDK was initialised with; null before init.
 */
public class AppContext {

    public static Context get() {
        return SdkCore.getInstance().getContext();
    }
}
