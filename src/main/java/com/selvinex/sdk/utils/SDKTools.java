package com.selvinex.sdk.utils;

import android.app.Activity;
import android.content.Context;

import app.share.MetaDataReader;

/**
 * Manifest meta-data and reflective plug-in creation.
 */
public class SDKTools {

    /**
     * The application meta-data value for key as text, or null when it is absent.
     */
    public static String getMetaData(Context context, String key) {
        return MetaDataReader.getString(context, key);
    }

    /**
     * Creates className through its (Activity) constructor, else its no-argument one. Null on any
     * failure.
     */
    public static Object newInstance(String className, Activity activity) {
        try {
            Class<?> cls = Class.forName(className);
            try {
                return cls.getConstructor(Activity.class).newInstance(activity);
            } catch (NoSuchMethodException e) {
                return cls.getDeclaredConstructor().newInstance();
            }
        } catch (Throwable e) {
            YqLog.e("SDKTools", "newInstance " + className + " failed: " + e);
            return null;
        }
    }

    /**
     * Whether this is the mainland-China build: meta-data "YqSDK.IsCn", false when absent.
     */
    public static boolean isCn(Context context) {
        return MetaDataReader.getBoolean(context, "YqSDK.IsCn");
    }
}
