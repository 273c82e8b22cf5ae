package com.yq.sdk.installapk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Opens the app's store page; never throws.
 */
public class OpenAppStore {
    private static final String TAG = "OpenAppStore";

    public static void jump2Comment(Activity activity) {
        openAppStore(activity, activity.getPackageName());
    }

    /**
     * Tries the store app first, then the Play Store web page.
     */
    public static void openAppStore(Activity activity, String pkg) {
        try {
            InstallHelper.launchAppDetail(activity, pkg, "");
        } catch (Exception e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
            } catch (Exception e2) {
                Log.e(TAG, "no store to open: " + e2);
            }
        }
    }
}
