// Stand-in for the Helpshift SDK X (in-app customer support): com.helpshift.Helpshift.
// It keeps the support session's state in public static fields that tests read: installed, appId,
// domain, installConfig, user (after login), breadcrumbs, language, pushToken, listener,
// unreadCount, pushes and `shown` (each Shown has screen, id, config). A push handled with
// handlePush counts as one new unread agent message; opening the conversation reads them all.
// requestUnreadMessageCount tells the listener EVENT_UNREAD_COUNT with {"count", "fromCache"}.
// No network and no support screens are drawn.
package com.helpshift;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The support session: install, user, breadcrumbs, language, push and the screens asked for.
 */
public final class Helpshift {

    private static final String TAG = "Helpshift";

    /** The oldest Android version the stand-in accepts, as the SDK does. */
    public static final int MIN_SDK_INT = 21;
    /** Event name sent to the listener with the unread count. */
    public static final String EVENT_UNREAD_COUNT = "receivedUnreadMessageCount";
    public static final String SCREEN_CONVERSATION = "conversation";
    public static final String SCREEN_FAQS = "faqs";
    public static final String SCREEN_FAQ_SECTION = "faqSection";
    public static final String SCREEN_SINGLE_FAQ = "singleFaq";

    public static boolean installed;
    public static String appId;
    public static String domain;
    public static Map<String, Object> installConfig;
    /** The logged-in user's config (userId, userName), or null when logged out. */
    public static Map<String, String> user;
    public static final List<String> breadcrumbs = Collections.synchronizedList(new ArrayList<>());
    public static String language;
    public static String pushToken;
    public static HelpshiftEventsListener listener;
    /** Agent messages not read yet. */
    public static int unreadCount;
    /** The data of every push handled, oldest first. */
    public static final List<Map<String, String>> pushes = Collections.synchronizedList(new ArrayList<>());
    /** Every support screen asked for, oldest first. */
    public static final List<Shown> shown = Collections.synchronizedList(new ArrayList<>());

    private Helpshift() {
    }

    /** Starts the SDK; refuses Android versions older than MIN_SDK_INT. */
    public static void install(Application application, String appId, String domain, Map<String, Object> config)
            throws UnsupportedOSVersionException {
        if (Build.VERSION.SDK_INT < MIN_SDK_INT) {
            throw new UnsupportedOSVersionException("Helpshift needs Android API " + MIN_SDK_INT
                    + " or later, this is " + Build.VERSION.SDK_INT);
        }
        Helpshift.appId = appId;
        Helpshift.domain = domain;
        installConfig = config == null ? new HashMap<>() : new HashMap<>(config);
        installed = true;
    }

    public static void login(Map<String, String> userConfig) {
        if (!check("login")) {
            return;
        }
        user = new HashMap<>(userConfig);
    }

    public static void logout() {
        if (!check("logout")) {
            return;
        }
        user = null;
    }

    /** Tells the listener the unread count; a server fetch and the cache agree here. */
    public static void requestUnreadMessageCount(boolean shouldFetchFromServer) {
        if (!check("requestUnreadMessageCount")) {
            return;
        }
        HelpshiftEventsListener l = listener;
        if (l != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("count", unreadCount);
            data.put("fromCache", !shouldFetchFromServer);
            l.onEventOccurred(EVENT_UNREAD_COUNT, data);
        }
    }

    /** Opens the conversation, which reads every unread message. */
    public static void showConversation(Activity activity, Map<String, Object> config) {
        if (show(SCREEN_CONVERSATION, null, config)) {
            unreadCount = 0;
        }
    }

    public static void showFAQSection(Activity activity, String sectionPublishId, Map<String, Object> config) {
        show(SCREEN_FAQ_SECTION, sectionPublishId, config);
    }

    public static void showSingleFAQ(Activity activity, String publishId, Map<String, Object> config) {
        show(SCREEN_SINGLE_FAQ, publishId, config);
    }

    public static void showFAQs(Activity activity, Map<String, Object> config) {
        show(SCREEN_FAQS, null, config);
    }

    public static void leaveBreadCrumb(String breadCrumb) {
        if (!check("leaveBreadCrumb")) {
            return;
        }
        breadcrumbs.add(breadCrumb);
    }

    public static void clearBreadCrumbs() {
        if (!check("clearBreadCrumbs")) {
            return;
        }
        breadcrumbs.clear();
    }

    public static void setHelpshiftEventsListener(HelpshiftEventsListener eventsListener) {
        if (!check("setHelpshiftEventsListener")) {
            return;
        }
        listener = eventsListener;
    }

    /** A support push: one new agent message. */
    public static void handlePush(Map<String, String> data) {
        if (!check("handlePush")) {
            return;
        }
        pushes.add(new HashMap<>(data));
        unreadCount++;
    }

    public static void registerPushToken(String token) {
        if (!check("registerPushToken")) {
            return;
        }
        pushToken = token;
    }

    public static void setLanguage(String lang) {
        if (!check("setLanguage")) {
            return;
        }
        language = lang;
    }

    private static boolean show(String screen, String id, Map<String, Object> config) {
        if (!check(screen)) {
            return false;
        }
        shown.add(new Shown(screen, id, config == null ? new HashMap<>() : new HashMap<>(config)));
        return true;
    }

    /** Calls made before install are ignored, as the SDK does. */
    private static boolean check(String call) {
        if (!installed) {
            Log.w(TAG, call + " ignored: Helpshift is not installed");
        }
        return installed;
    }

    /**
     * One support screen asked for: its kind, the FAQ or section id (null for the others) and its
     * config.
     */
    public static final class Shown {
        public final String screen;
        public final String id;
        public final Map<String, Object> config;

        Shown(String screen, String id, Map<String, Object> config) {
            this.screen = screen;
            this.id = id;
            this.config = config;
        }
    }
}
