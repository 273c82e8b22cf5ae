/*
 * Static helpers that return device and app details as strings: manufacturer and model, a device
 * identifier, and the installed package's version name and code. Each reads the context or
 * activity held by ActivityMgr. The version lookups return an empty string when the package query
 * throws.
 */
package org.cocos2dx.javascript.jsb;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.selvinex.sdk.utils.GUtils;
import com.selvinex.sdk.utils.SDKTools;
import com.selvinex.sdk.utils.YqLog;

import org.cocos2dx.javascript.ActivityMgr;

public class JsbExt {
    public static String GetDeviceModel()
    {
        return Build.MANUFACTURER + "-" + Build.MODEL;
    }

    /**
     * Picks the identifier by the "bbtChannel" manifest meta-data: when it is non-empty
     * GUtils.newId is used, otherwise GUtils.id.
     */
    public static String GetDeviceID() {
        String channelId = SDKTools.getMetaData(ActivityMgr.getApplicationContext(), "bbtChannel");
        if (!TextUtils.isEmpty(channelId)) {
            YqLog.i("----deviceID:" + "new id");
            return GUtils.newId(ActivityMgr.getActivity());
        } else {
            YqLog.i("----deviceID:" + "old id");
            return GUtils.id(ActivityMgr.getActivity());
        }
    }

    public static String GetNewDeviceId() {
        return GUtils.newId(ActivityMgr.getActivity());
    }

    public static String GetAppVersionName() {
        try {
            PackageInfo pInfo = ActivityMgr.getApplicationContext().getPackageManager().getPackageInfo(ActivityMgr.getApplicationContext().getPackageName(), 0);
            return pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Only NameNotFoundException is caught here, while GetAppVersionName catches any Exception.
     */
    public static String GetAppVersionCode() {
        try {
            PackageInfo pInfo = ActivityMgr.getApplicationContext().getPackageManager().getPackageInfo(ActivityMgr.getApplicationContext().getPackageName(), 0);
            return String.valueOf(pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
