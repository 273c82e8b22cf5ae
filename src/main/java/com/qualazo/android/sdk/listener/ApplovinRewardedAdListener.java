package com.qualazo.android.sdk.listener;

import com.applovin.mediation.ads.MaxRewardedAd;

/**
 * The game's callbacks for one rewarded ad unit, given to ApplovinManager.loadAd. loaded hands
 * back the ad to pass to ApplovinManager.showAd.
 */
public interface ApplovinRewardedAdListener {
    void loaded(MaxRewardedAd rewardedAd);

    /**
     * A load or a display failed, with AppLovin's error code and message.
     */
    void failed(int code, String message);

    void rewarded(String label, int amount);

    /**
     * The ad was closed; load again before the next show.
     */
    void hidden();
}
