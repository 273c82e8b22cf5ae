/*
 * Static logging helpers that forward to Android's Log only while debugMod is on, which
 * setDebugMod switches for the whole process. The overloads without a tag use the fixed tag
 * "BBTLog". print also appends each message to the shared logBuffer while recordLogs is set, and
 * sends it as a "Log" analytics event unless it contains one of two marker substrings.
 */
package com.qualazo.android.sdk.utils.log;

import android.util.Log;

import analytics.Analytics;

import java.util.HashMap;

/**
 * 日志工具类
 */
public class BBTLog {

    private static boolean debugMod = false;
    /**
     * Grows without limit while recordLogs is true, and each entry is followed by a blank line.
     */
    public static final StringBuffer logBuffer = new StringBuffer();
    public static boolean recordLogs = false;

    public static void LogException(Throwable e) {
        if (debugMod) {
            e.getLocalizedMessage();
        }
    }

    public static void d(String tag, String message) {
        if (debugMod) {
            Log.d(tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (debugMod) {
            Log.e(tag, message);
        }

    }

    public static boolean getDebugMod() {
        return debugMod;
    }

    public static void i(String tag, String message, Throwable t) {
        if (debugMod) {
            Log.i(tag, message, t);
        }

    }

    /**
     * The Logcat line depends on debugMod, but buffering and the analytics event do not. For
     * example, a message containing "doNotPost" with debugMod off is buffered if recordLogs is
     * set, yet is neither printed nor sent.
     */
    public static void print(String log) {
        i("BBTLog", log);
        if (recordLogs) {
            logBuffer.append(log).append("\n\n");
        }

        if (!log.contains("/setPointToTest") && !log.contains("doNotPost")) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("log", log);
            Analytics.logEvent("Log", params);
        }
    }

    /**
     * Takes a boxed Boolean that is unboxed on assignment, so passing null throws a
     * NullPointerException.
     */
    public static void setDebugMod(Boolean mod) {
        debugMod = mod;
    }

    public static void v(String tag, String message, Throwable t) {
        if (debugMod) {
            Log.v(tag, message, t);
        }

    }

    public static void w(String tag, String message) {
        if (debugMod) {
            Log.w(tag, message);
        }

    }

    public static void d(String tag, String message, Throwable t) {
        if (debugMod) {
            Log.d(tag, message, t);
        }
    }

    public static void e(String tag, String message, Throwable t) {
        if (debugMod) {
            Log.e(tag, message, t);
        }
    }

    public static void i(String tag, String message) {
        if (debugMod) {
            Log.i(tag, message);
        }

    }

    public static void v(String tag, String message) {
        if (debugMod) {
            Log.v(tag, message);
        }
    }

    public static void w(String tag, String message, Throwable t) {
        if (debugMod) {
            Log.w(tag, message, t);
        }
    }

    public static void d(String message) {
        d("BBTLog", message);
    }

    public static void e(String message) {
        e("BBTLog", message);
    }

    public static void i(String message) {
        i("BBTLog", message);
    }

    public static void w(String message) {
        w("BBTLog", message);
    }

}
