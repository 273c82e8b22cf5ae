/*
 * Application subclass that, when the process starts, starts TalkingData analytics if an app id is
 * found under the TD_AppID key, then initialises Helpshift.
 */
package com.qualazo.android.sdk;

import android.app.Application;
import android.text.TextUtils;

import app.share.MetaDataReader;
import com.qualazo.android.sdk.thirdsdk.HelpshiftHelper;
import com.tendcloud.tenddata.TalkingDataGA;

public class BbtSdkApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化TalkingData
        String appId = MetaDataReader.getString(this, "TD_AppID");
        // A missing or empty id only skips TalkingData; Helpshift init below still runs.
        if (!TextUtils.isEmpty(appId)){
            TalkingDataGA.init(this, appId, "TalkingData");
        }

        // 初始化 Helpshift
        HelpshiftHelper.INSTANCE.init(this);
    }
}
