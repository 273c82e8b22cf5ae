/*
 * Wraps a MAX rewarded ad unit and the MAX privacy settings. loadRewardedAd attaches a listener
 * that forwards load failure, display failure, reward and hide events to the game's
 * ApplovinRewardedAdListener, and then starts the load. The loaded ad object goes to the game,
 * which must pass it back to showRewardedAd to play it. The three privacy setters hand their flag
 * and context straight to AppLovinPrivacySettings.
 */
package app.bridge;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.qualazo.android.sdk.listener.ApplovinRewardedAdListener;

/**
 * Bridge to AppLovin MAX behind the ApplovinManager facade: rewarded ads and the privacy flags.
 */
public class AppLovinManager {

    private static final String TAG = "AppLovinManager";

    public static final AppLovinManager instance = new AppLovinManager();

    /**
     * Loads the ad unit; the game hears loaded (with the ad to show), failed, rewarded and hidden.
     * A later load of the same unit replaces the listener.
     */
    public void loadRewardedAd(Activity activity, String adUnitId, final ApplovinRewardedAdListener listener) {
        // The variable is final so that onAdLoaded can hand this same object to the game.
        final MaxRewardedAd rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                listener.loaded(rewardedAd);
            }

            @Override
            public void onAdLoadFailed(String unitId, MaxError error) {
                Log.d(TAG, "load failed " + unitId + ": " + error.getMessage());
                // The error code and message pass through unchanged, so the game sees MAX's own
                // values.
                listener.failed(error.getCode(), error.getMessage());
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                // Display and click only log; the game gets no callback for either.
                Log.d(TAG, "displayed " + ad.getAdUnitId());
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                // A display failure uses the same failed callback as a load failure, so the game
                // cannot tell them apart by the callback alone.
                listener.failed(error.getCode(), error.getMessage());
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                listener.hidden();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                Log.d(TAG, "clicked " + ad.getAdUnitId());
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                // The label and amount are the ones MAX gives for the reward; they are not checked
                // here.
                listener.rewarded(reward.getLabel(), reward.getAmount());
            }
        });
        // The listener is set before the load starts, so every callback of this load reaches it.
        rewardedAd.loadAd();
    }

    public void setDoNotSell(Context context, boolean doNotSell) {
        AppLovinPrivacySettings.setDoNotSell(doNotSell, context);
    }

    public void setUserConsent(Context context, boolean hasConsent) {
        AppLovinPrivacySettings.setHasUserConsent(hasConsent, context);
    }

    public void setAgeRestrictedUser(Context context, boolean ageRestricted) {
        AppLovinPrivacySettings.setIsAgeRestrictedUser(ageRestricted, context);
    }

    /**
     * Shows the ad only when it is loaded; otherwise nothing happens.
     */
    public void showRewardedAd(MaxRewardedAd rewardedAd) {
        // The null check lets a game that never got a loaded ad call this harmlessly.
        if (rewardedAd != null && rewardedAd.isReady()) {
            rewardedAd.showAd();
        } else {
            Log.d(TAG, "rewarded ad not ready");
        }
    }
}
