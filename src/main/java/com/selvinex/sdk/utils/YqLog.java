package com.selvinex.sdk.utils;

import com.qualazo.android.sdk.utils.log.BBTLog;

/**
 * The plug-in framework's name for BBTLog; silent until BBTLog.setDebugMod(true).
 */
public class YqLog extends BBTLog {
}
