/*
 * Holds one SDK configuration: device, advertising and user ids, a device id type, tracking and
 * limit-ad-tracking flags, a map of string extras, and an initialized flag. Every value is a plain
 * field read and written directly, with no checks or copies. Only the advertising id accessors
 * synchronize on the instance, and initialized can only move from false to true. The advertising
 * id default comes from the same keystream decoder used elsewhere in this package, with its own
 * masks.
 */
package com.ironsource.adqualitysdk.sdk.internal;

import android.text.TextUtils;
import android.view.View;

import com.ironsource.adqualitysdk.sdk.ISAdQualityDeviceIdType;

import java.util.HashMap;
import java.util.Map;

public final class SdkConfig {
    private String deviceId = "";
    /**
     * Decoded once for each new instance, under the shared DecoderState lock, before any setter
     * can replace it.
     */
    private String advertisingId = decodeString("\0\0\0\0", "", "", (char) View.resolveSizeAndState(0, 0, 0), (322422307 - TextUtils.indexOf("", '0', 0, 0))).intern();
    private boolean trackingEnabled = true;
    private String userId = "";
    private boolean limitAdTracking = false;
    /**
     * A new mutable HashMap for each instance; getExtras hands out this same map.
     */
    private Map<String, String> extras = new HashMap();
    /**
     * Left null until setDeviceIdType is called.
     */
    private ISAdQualityDeviceIdType deviceIdType;
    private boolean initialized = false;

    public final String getDeviceId() {
        return this.deviceId;
    }

    public final void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Synchronized on this instance, which pairs with setAdvertisingId so a read sees a completed
     * write from another thread; no other accessor here locks.
     */
    public final synchronized String getAdvertisingId() {
        return this.advertisingId;
    }

    public final synchronized void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public final boolean isTrackingEnabled() {
        return this.trackingEnabled;
    }

    public final void setTrackingEnabled(boolean trackingEnabled) {
        this.trackingEnabled = trackingEnabled;
    }

    public final String getUserId() {
        return this.userId;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final boolean isLimitAdTracking() {
        return this.limitAdTracking;
    }

    public final void setLimitAdTracking(boolean limitAdTracking) {
        this.limitAdTracking = limitAdTracking;
    }

    public final ISAdQualityDeviceIdType getDeviceIdType() {
        return this.deviceIdType;
    }

    public final void setDeviceIdType(ISAdQualityDeviceIdType deviceIdType) {
        this.deviceIdType = deviceIdType;
    }

    public final Map<String, String> getExtras() {
        // Returns the stored map itself, so callers that change it change this configuration.
        return this.extras;
    }

    public final void setExtras(Map<String, String> extras) {
        // Stores the caller's map reference as given, including null, which getExtras then
        // returns.
        this.extras = extras;
    }

    public final boolean isInitialized() {
        return this.initialized;
    }

    public final void markInitialized() {
        // Sets the flag only to true; nothing here clears it, so once marked an instance stays
        // initialized.
        this.initialized = true;
    }

    private static int intMask;
    private static long longMask;
    /**
     * Only charMask is nonzero in this class, so equal seeds decode differently here than in the
     * other decoder.
     */
    private static char charMask = '\u2ad9';

    // Decodes an obfuscated string constant.
    private static String decodeString(String key, String dataString, String keyString, char initialProgress1, int initialProgress2) {
        char[] dataChars;
        char[] keyChars;
        char[] progressChars;
        String resultString;

        // Null stays null; the seeding lines below dereference all three arrays.
        if (keyString != null) {
            progressChars = keyString.toCharArray();
        } else {
            progressChars = null;
        }

        if (dataString != null) {
            dataChars = dataString.toCharArray();
        } else {
            dataChars = null;
        }

        if (key != null) {
            keyChars = key.toCharArray();
        } else {
            keyChars = null;
        }

        // The lock is shared with every other decodeString, because they all use the static
        // DecoderState.index and value fields.
        synchronized (DecoderState.lock) {
            progressChars[0] = (char) (progressChars[0] ^ initialProgress1);
            keyChars[2] = (char) (keyChars[2] + initialProgress2);
            int maxLength = dataChars.length;
            char[] decodedString = new char[maxLength];

            // The same four-slot arithmetic as the other decoder; only the XOR masks on the output
            // line differ.
            for (DecoderState.index = 0; DecoderState.index < maxLength; DecoderState.index++) {
                int progressIndex1 = (DecoderState.index + 2) % 4;
                int progressIndex2 = (DecoderState.index + 3) % 4;
                int progressIndex3 = DecoderState.index % 4;
                DecoderState.value = (char) ((32718 * progressChars[progressIndex3] + keyChars[progressIndex1]) % 65535);
                keyChars[progressIndex2] = (char) ((32718 * progressChars[progressIndex2] + keyChars[progressIndex1]) / 65535);
                progressChars[progressIndex2] = DecoderState.value;
                decodedString[DecoderState.index] = (char) (progressChars[progressIndex2] ^ dataChars[DecoderState.index] ^ longMask ^ intMask ^ charMask);
            }
            resultString = new String(decodedString);
        }
        return resultString;
    }
}
