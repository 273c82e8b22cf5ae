// Stand-in for AppLovin MAX's MaxRewardedAdListener (with the MaxAdListener callbacks it extends),
// called by the MaxRewardedAd stand-in.
package com.applovin.mediation;

/**
 * Rewarded ad events: load, display, reward, hide and failures.
 */
public interface MaxRewardedAdListener {
    void onAdLoaded(MaxAd ad);

    void onAdLoadFailed(String adUnitId, MaxError error);

    void onAdDisplayed(MaxAd ad);

    void onAdDisplayFailed(MaxAd ad, MaxError error);

    void onAdHidden(MaxAd ad);

    void onAdClicked(MaxAd ad);

    void onUserRewarded(MaxAd ad, MaxReward reward);
}
