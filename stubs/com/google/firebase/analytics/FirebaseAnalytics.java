// Stand-in for Firebase Analytics' FirebaseAnalytics. API: FirebaseAnalytics.getInstance(Context),
// logEvent(String name, Bundle params), getAppInstanceId() -> Task<String> (completed at once with
// this process's app instance id). Tests: static `events` (each Event has name and params), static
// `appInstanceId` (null until first asked). No network.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Records the analytics events the app logs, in order.
 */
public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    /** Every event logged, oldest first. */
    public static final List<Event> events = Collections.synchronizedList(new ArrayList<>());
    /** This process's app instance id; null until first asked. */
    public static String appInstanceId;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Records the event with a copy of its parameters. */
    public void logEvent(String name, Bundle params) {
        events.add(new Event(name, params == null ? null : new Bundle(params)));
    }

    /** The app instance id, made on first use and kept for the process. */
    public Task<String> getAppInstanceId() {
        synchronized (FirebaseAnalytics.class) {
            if (appInstanceId == null) {
                appInstanceId = UUID.randomUUID().toString().replace("-", "");
            }
            return Task.forResult(appInstanceId);
        }
    }

    /**
     * One logged event.
     */
    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }
}
