package com.selvinex.sdk.utils;

import android.content.Context;
import android.provider.Settings;

import app.share.AppDeviceInfo;

/**
 * Device ids for the game.
 */
public class GUtils {

    /**
     * The legacy id: ANDROID_ID.
     */
    public static String id(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The publisher SDK's device id, so a BBT build reports the same id as the SDK.
     */
    public static String newId(Context context) {
        return AppDeviceInfo.getInstance(context).getDeviceId();
    }
}
