// Stand-in for AppLovin MAX's MaxRewardedAd (one rewarded ad unit). No network: whether a load
// fills is the test-facing switch setAdsAvailable(boolean) (default false: loads fail with
// MaxError 204 "No Fill"). showAd() plays a loaded ad at once: onAdDisplayed, onUserRewarded,
// onAdHidden; an ad that is not ready answers onAdDisplayFailed. Callbacks are posted to the main
// looper. Recorded per ad: loadCount, showCount; reset() forgets every ad unit.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * A rewarded ad unit: load, then show once per load.
 */
public class MaxRewardedAd {

    /** Error code of a load that found no ad. */
    public static final int NO_FILL = 204;
    /** Error code of a show without a loaded ad. */
    public static final int AD_NOT_READY = -24;

    private static final Map<String, MaxRewardedAd> UNITS = new HashMap<>();
    private static boolean adsAvailable;

    private final String adUnitId;
    private MaxRewardedAdListener listener;
    private MaxAd loadedAd;
    public int loadCount;
    public int showCount;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** One instance per ad unit id, as the SDK keeps. */
    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = UNITS.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            UNITS.put(adUnitId, ad);
        }
        return ad;
    }

    /** Test control: whether later loads find an ad. */
    public static void setAdsAvailable(boolean available) {
        adsAvailable = available;
    }

    /** Test control: forget every ad unit and go back to no fill. */
    public static synchronized void reset() {
        UNITS.clear();
        adsAvailable = false;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    /** Loads an ad if one is available, else reports no fill. */
    public void loadAd() {
        loadCount++;
        final MaxRewardedAdListener l = listener;
        if (adsAvailable) {
            final MaxAd ad = new MaxAd(adUnitId);
            loadedAd = ad;
            post(() -> {
                if (l != null) {
                    l.onAdLoaded(ad);
                }
            });
        } else {
            post(() -> {
                if (l != null) {
                    l.onAdLoadFailed(adUnitId, new MaxError(NO_FILL, "No Fill"));
                }
            });
        }
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    /** Shows the loaded ad to its end, which uses it up. */
    public void showAd() {
        final MaxRewardedAdListener l = listener;
        final MaxAd ad = loadedAd;
        if (ad == null) {
            post(() -> {
                if (l != null) {
                    l.onAdDisplayFailed(new MaxAd(adUnitId), new MaxError(AD_NOT_READY, "Ad not ready"));
                }
            });
            return;
        }
        loadedAd = null;
        showCount++;
        post(() -> {
            if (l != null) {
                l.onAdDisplayed(ad);
                l.onUserRewarded(ad, new MaxReward("", 0));
                l.onAdHidden(ad);
            }
        });
    }

    /** Runs the callback later on the main thread, as the SDK delivers its callbacks. */
    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
