// Stand-in for TalkingData Game Analytics' TalkingDataGA. init sends nothing; it records the app
// id and channel id in the public static fields appId and channelId (null until init).
package com.tendcloud.tenddata;

import android.content.Context;

/**
 * Game analytics start-up.
 */
public final class TalkingDataGA {

    public static String appId;
    public static String channelId;

    private TalkingDataGA() {
    }

    public static void init(Context context, String appId, String channelId) {
        TalkingDataGA.appId = appId;
        TalkingDataGA.channelId = channelId;
    }
}
