/*
 * Exposes rewarded-ad loading and showing and the AppLovin privacy flags through one lazily
 * created shared object. Each method hands its arguments straight to the bridge object
 * AppLovinManager.instance and keeps no state of its own.
 */
package com.qualazo.android.sdk;

import android.app.Activity;
import android.content.Context;

import app.bridge.AppLovinManager;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.qualazo.android.sdk.listener.ApplovinRewardedAdListener;

public class ApplovinManager {

    private static ApplovinManager instance;
    public static ApplovinManager getInstance() {
        // The outer null check skips the lock once the object exists. The second check inside the
        // lock stops two threads that both saw null from each creating one.
        if (null == instance) {
            synchronized (ApplovinManager.class) {
                if (null == instance) {
                    instance = new ApplovinManager();
                }
            }
        }
        return instance;
    }

    /**
     * 加载激励广告
     */
    public void loadAd(Activity activity, String adUnitId, ApplovinRewardedAdListener listener) {
        AppLovinManager.instance.loadRewardedAd(activity, adUnitId, listener);
    }

    /**
     * 设置不出售个人信息
     */
    public void setDoNotSell(Context context, Boolean isDoNotSell) {
        // The Boolean is unboxed here, so passing null throws NullPointerException before the
        // bridge is reached.
        AppLovinManager.instance.setDoNotSell(context, isDoNotSell.booleanValue());
    }

    /**
     * 设置用户是否同意
     */
    public void setHasUserConsent(Context context, Boolean hasUserConsent) {
        AppLovinManager.instance.setUserConsent(context, hasUserConsent);
    }

    /**
     * 设置是否为年龄受限用户
     */
    public void setIsAgeRestrictedUser(Context context, Boolean isAgeRestrictedUser) {
        AppLovinManager.instance.setAgeRestrictedUser(context, isAgeRestrictedUser);
    }

    /**
     * 显示激励广告
     */
    public void showAd(MaxRewardedAd rewardedAd) {
        AppLovinManager.instance.showRewardedAd(rewardedAd);
    }
}
