// Stand-in for a missing helper of the IronSource Ad Quality SDK internals: its same-package
// Logger, delegating to android.util.Log.
package com.ironsource.adqualitysdk.sdk.internal;

import android.util.Log;

final class Logger {

    private Logger() {
    }

    static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
