package com.yq.sdk.installapk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Store page helpers.
 */
public class InstallHelper {

    /**
     * Opens the store's detail page of appPkg, in the store marketPkg when given. A failed start
     * is thrown to the caller.
     */
    public static void launchAppDetail(Activity activity, String appPkg, String marketPkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkg));
        if (!TextUtils.isEmpty(marketPkg)) {
            intent.setPackage(marketPkg);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
