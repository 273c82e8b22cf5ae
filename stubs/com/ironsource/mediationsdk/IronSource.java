// Stand-in for the IronSource mediation (LevelPlay) SDK's IronSource class, rewarded video only.
// It keeps the listener it is given, reports init complete, makes a video available or not, and
// shows it, so that every callback the app registers can be reached; no network. Every callback
// is posted to the main looper, as the SDK does.
// Test-facing controls: setVideoAvailable(boolean) (after init: onAdAvailable / onAdUnavailable),
// clickAd() (onAdClicked for the ad last shown), reset(). showRewardedVideo() plays the video on
// the main thread: onAdOpened, onAdRewarded, onAdClosed, then onAdUnavailable; if no video is
// ready by then (none, or it went away since the call) it answers onAdShowFailed. Recorded: appKey, adUnits, initCount, initialized, userId, dynamicUserId,
// resumed, resumeCount, pauseCount, showCount.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Rewarded video mediation: init, availability, show, user ids and lifecycle.
 */
public final class IronSource {

    /**
     * The ad units an app can ask init for.
     */
    public enum AD_UNIT { REWARDED_VIDEO }

    /** Error code given to onAdShowFailed when no video is ready. */
    public static final int ERROR_NO_ADS_TO_SHOW = 509;
    static final String NETWORK = "ironSource";

    public static String appKey;
    public static List<AD_UNIT> adUnits = Collections.emptyList();
    public static int initCount;
    public static boolean initialized;
    public static String userId;
    public static String dynamicUserId;
    public static boolean resumed;
    public static int resumeCount;
    public static int pauseCount;
    public static int showCount;
    public static LevelPlayRewardedVideoListener rewardedListener;

    private static boolean videoAvailable;
    private static AdInfo readyAd;
    private static AdInfo lastShownAd;
    private static Placement lastPlacement;

    private IronSource() {
    }

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        rewardedListener = listener;
    }

    /** Starts the SDK, then reports init complete and the current video availability. */
    public static void init(Context context, String key, InitializationListener listener, AD_UNIT... units) {
        appKey = key;
        adUnits = units == null ? Collections.emptyList() : Arrays.asList(units);
        initCount++;
        initialized = true;
        post(() -> {
            if (listener != null) {
                listener.onInitializationComplete();
            }
        });
        reportAvailability();
    }

    /** True once init ran and a video is ready. */
    public static boolean isRewardedVideoAvailable() {
        return initialized && videoAvailable;
    }

    /** Plays the ready video to its end on the main thread, or reports why it cannot. */
    public static void showRewardedVideo() {
        final LevelPlayRewardedVideoListener l = rewardedListener;
        post(() -> {
            if (!isRewardedVideoAvailable()) {
                if (l != null) {
                    l.onAdShowFailed(new IronSourceError(ERROR_NO_ADS_TO_SHOW, "No ads to show"),
                            new AdInfo("", "rewarded_video", NETWORK));
                }
                return;
            }
            final AdInfo ad = readyAd;
            final Placement placement = new Placement("DefaultRewardedVideo", "Virtual Item", 1);
            showCount++;
            videoAvailable = false;
            readyAd = null;
            lastShownAd = ad;
            lastPlacement = placement;
            if (l != null) {
                l.onAdOpened(ad);
                l.onAdRewarded(placement, ad);
                l.onAdClosed(ad);
                l.onAdUnavailable();
            }
        });
    }

    /** Returns false (and keeps the old id) for an empty id or one over 128 characters. */
    public static boolean setDynamicUserId(String id) {
        if (id == null || id.isEmpty() || id.length() > 128) {
            return false;
        }
        dynamicUserId = id;
        return true;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void onResume(Activity activity) {
        resumed = true;
        resumeCount++;
    }

    public static void onPause(Activity activity) {
        resumed = false;
        pauseCount++;
    }

    /** Test control: a video becomes ready (or stops being ready); after init the listener hears it. */
    public static void setVideoAvailable(boolean available) {
        if (available == videoAvailable) {
            return;
        }
        videoAvailable = available;
        readyAd = available ? new AdInfo(UUID.randomUUID().toString(), "rewarded_video", NETWORK) : null;
        if (initialized) {
            reportAvailability();
        }
    }

    /** Test control: the user taps the ad last shown; nothing happens if none was shown. */
    public static void clickAd() {
        final LevelPlayRewardedVideoListener l = rewardedListener;
        final AdInfo ad = lastShownAd;
        final Placement placement = lastPlacement;
        if (ad == null) {
            return;
        }
        post(() -> {
            if (l != null) {
                l.onAdClicked(placement, ad);
            }
        });
    }

    /** Test control: back to a fresh process's state. */
    public static void reset() {
        appKey = null;
        adUnits = Collections.emptyList();
        initCount = 0;
        initialized = false;
        userId = null;
        dynamicUserId = null;
        resumed = false;
        resumeCount = 0;
        pauseCount = 0;
        showCount = 0;
        rewardedListener = null;
        videoAvailable = false;
        readyAd = null;
        lastShownAd = null;
        lastPlacement = null;
    }

    private static void reportAvailability() {
        final LevelPlayRewardedVideoListener l = rewardedListener;
        final boolean available = videoAvailable;
        final AdInfo ad = readyAd;
        post(() -> {
            if (l == null) {
                return;
            }
            if (available) {
                l.onAdAvailable(ad);
            } else {
                l.onAdUnavailable();
            }
        });
    }

    /** Runs the callback later on the main thread, as the SDK delivers its callbacks. */
    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
