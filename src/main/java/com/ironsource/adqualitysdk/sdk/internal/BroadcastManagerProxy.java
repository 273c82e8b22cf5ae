/*
 * Builds a helper object through reflection and uses it to register and unregister a
 * BroadcastReceiver. resolveClass looks up a class by a name produced by decodeString, and
 * createManager calls a method on that class with a null target and the Context as the only
 * argument. registerReceiver and unregisterReceiver look up methods on whatever object they are
 * given and invoke them on it, so they expect createManager's result. Each reflective call catches
 * IllegalAccessException and InvocationTargetException and ignores them, and createManager then
 * returns null.
 */
package com.ironsource.adqualitysdk.sdk.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

public final class BroadcastManagerProxy {
    public static Object createManager(Context context) {
        Method method;
        Object result = null;

        try {
            // The decode seeds come from ViewConfiguration and ExpandableListView at run time, so
            // the method name can only be decoded on a running device.
            method = ReflectionHelper.findMethod(resolveClass(), decodeString("\0\0\0\0", "", "", (char) (ViewConfiguration.getScrollBarSize() >> 8), (1783550153 + ExpandableListView.getPackedPositionType(0L))).intern(),
                    Arrays.asList(new Object[]{context}));

            // Passing null as the target runs the looked-up method as a static one; whatever it
            // returns, including null, is handed back unchanged.
            result = method.invoke(null, new Object[]{context});

            return result;
        } catch (IllegalAccessException | InvocationTargetException e) {
            // Reflection failed; no manager is returned.
        }

        // Reached only after one of the caught exceptions; result is still null here because the
        // assignment on the invoke line never completed.
        return result;
    }

    public static void registerReceiver(Object object, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        Method method;

        try {
            // The int seed is 1 minus the sign of the zoom timeout, so a positive timeout such as
            // 3000 gives 0, a timeout of 0 gives 1 and a negative one gives 2.
            method = ReflectionHelper.findInstanceMethod(object, decodeString("\0\0\0\0", "", "", (char) (36532 + (ViewConfiguration.getScrollDefaultDelay() >> 16)),
                    1 - (ViewConfiguration.getZoomControlsTimeout() < 0 ? -1 : ViewConfiguration.getZoomControlsTimeout() == 0 ? 0 : 1)).intern(), Arrays.asList(new Object[]{broadcastReceiver, intentFilter}));

            // The receiver and filter go in the same order used for the lookup, so the two lists
            // must stay in step.
            method.invoke(object, new Object[]{broadcastReceiver, intentFilter});
        } catch (IllegalAccessException | InvocationTargetException e) {
            // Reflection failed; the receiver stays unregistered.
        }
    }

    public static void unregisterReceiver(Object object, BroadcastReceiver broadcastReceiver) {
        Method method;

        try {
            // The char seed is 42743 minus the fling velocity shifted right by 16, so any velocity
            // below 65536, such as 8000, leaves it at 42743.
            method = ReflectionHelper.findInstanceMethod(object, decodeString("\0\0\0\0", "", "", (char) (42743 - (ViewConfiguration.getMaximumFlingVelocity() >> 16)),
                    TextUtils.getCapsMode("", 0, 0)).intern(), Arrays.asList(new Object[]{broadcastReceiver}));

            method.invoke(object, new Object[]{broadcastReceiver});
        } catch (IllegalAccessException | InvocationTargetException e) {
            // Reflection failed; nothing to unregister.
        }
    }

    public static Class resolveClass() {
        float maxVolume = AudioTrack.getMaxVolume();

        // The char seed is the sign of the maximum volume minus one: positive gives 0, zero gives
        // -1, which the char cast wraps to 65535, and negative gives 65534.
        return ReflectionHelper.findClass(decodeString("\0\0\0\0", "", "", (char) ((maxVolume > 0.0f ? 1 : maxVolume == 0.0f ? 0 : -1) - 1), ViewConfiguration.getScrollBarSize() >> 8).intern(), false);
    }

    /**
     * All three masks are XORed into every decoded char; after the char cast only their low 16
     * bits count, and longMask and charMask stay 0 here.
     */
    private static int intMask = -1722800235;
    private static long longMask;
    private static char charMask;

    // Decodes an obfuscated string constant.
    private static String decodeString(String key, String dataString, String keyString, char initialProgress1, int initialProgress2) {
        char[] dataChars;
        char[] keyChars;
        char[] progressChars;
        String resultString;

        // Each input string becomes a fresh array, because the seeding and loop below overwrite
        // these arrays in place.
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

        // DecoderState.index and value are static fields that every decodeString uses, so the
        // whole loop runs under one lock.
        synchronized (DecoderState.lock) {
            progressChars[0] = (char) (progressChars[0] ^ initialProgress1);
            // The char cast wraps the sum modulo 65536.
            keyChars[2] = (char) (keyChars[2] + initialProgress2);
            int maxLength = dataChars.length;
            char[] decodedString = new char[maxLength];

            for (DecoderState.index = 0; DecoderState.index < maxLength; DecoderState.index++) {
                int progressIndex1 = (DecoderState.index + 2) % 4;
                int progressIndex2 = (DecoderState.index + 3) % 4;
                int progressIndex3 = DecoderState.index % 4;
                // 32718 times a char plus a char is at most 2144239665, which stays below the int
                // limit; with progress 3 and key 0 this gives 98154, so value 32619.
                DecoderState.value = (char) ((32718 * progressChars[progressIndex3] + keyChars[progressIndex1]) % 65535);
                // The same sum divided by 65535 becomes the carry for the next slot; in the
                // example above 98154 / 65535 gives 1.
                keyChars[progressIndex2] = (char) ((32718 * progressChars[progressIndex2] + keyChars[progressIndex1]) / 65535);
                progressChars[progressIndex2] = DecoderState.value;
                // Slots turn over modulo 4, so index 0 reads progress slot 0 and key slot 2, then
                // writes key and progress slot 3.
                decodedString[DecoderState.index] = (char) (progressChars[progressIndex2] ^ dataChars[DecoderState.index] ^ longMask ^ intMask ^ charMask);
            }
            resultString = new String(decodedString);
        }
        return resultString;
    }
}
