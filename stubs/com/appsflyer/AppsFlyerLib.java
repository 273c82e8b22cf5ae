// Stand-in for the AppsFlyer Android SDK's AppsFlyerLib (attribution and event reporting).
// Tests read the public static fields: devKey, conversionListener, initCount, startCount,
// sessionCount, customerUserId, collectAndroidId, validatorListener and `events` (each Event has
// name and values, in the order logged). No network: nothing is sent anywhere.
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Records what the app hands to AppsFlyer.
 */
public class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** The dev key of the last init, or null. */
    public static String devKey;
    /** The conversion listener of the last init, or null. */
    public static AppsFlyerConversionListener conversionListener;
    /** How many times init / start / logSession were called. */
    public static int initCount;
    public static int startCount;
    public static int sessionCount;
    /** The last customer user id set, or null. */
    public static String customerUserId;
    public static boolean collectAndroidId;
    /** The last purchase validator listener registered, or null. */
    public static AppsFlyerInAppPurchaseValidatorListener validatorListener;
    /** Every event logged, oldest first. */
    public static final List<Event> events = Collections.synchronizedList(new ArrayList<>());

    private static String uid;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /** This install's AppsFlyer id: made on first use, kept for the process. */
    public String getAppsFlyerUID(Context context) {
        synchronized (AppsFlyerLib.class) {
            if (uid == null) {
                uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
            }
            return uid;
        }
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        initCount++;
        return this;
    }

    public void start(Context context) {
        startCount++;
    }

    public void logSession(Context context) {
        sessionCount++;
    }

    public void setCollectAndroidID(boolean collect) {
        collectAndroidId = collect;
    }

    public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {
        validatorListener = listener;
    }

    /** Records the event with a copy of its values. */
    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(new Event(eventName, eventValues == null ? null : new HashMap<>(eventValues)));
    }

    /**
     * One logged event.
     */
    public static final class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }
}
