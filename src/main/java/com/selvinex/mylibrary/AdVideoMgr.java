/*
 * Drives IronSource rewarded video and reports each ad event as a numbered ReturnData result.
 * initAd must run first. It registers a listener that maps every callback to its own code, then
 * starts IronSource with an app key read from app metadata. Completion is reported as its own
 * code. showAd plays a video only when IronSource says one is ready, and otherwise reports a
 * failure code. The stored activity is used for metadata, the toast and integration checks. The
 * host must pass its own onResume and onPause through here.
 */
package com.selvinex.mylibrary;

import android.app.Activity;
import android.widget.Toast;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.selvinex.sdk.base.plugin.IAdVideoListenerLife;
import com.selvinex.sdk.base.plugin.IAdVideoListenerResult;
import com.selvinex.sdk.model.ReturnData;
import com.selvinex.sdk.utils.SDKTools;
import com.selvinex.sdk.utils.YqLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AdVideoMgr implements IAdVideoListenerLife {

    private Activity activity;
    private IAdVideoListenerResult listenerResult;

    public AdVideoMgr(Activity activity){
        this.activity = activity;
    }

    /**
     * Protected overload taking an explicit activity. The no-argument validateIntegration calls it
     * with the stored one.
     */
    protected void validateIntegration(Activity activity) {
        IntegrationHelper.validateIntegration(activity);
    }

    @Override
    public boolean isVideoAvailable() {
        return IronSource.isRewardedVideoAvailable();
    }

    @Override
    public void initAd() {
        // The listener is registered before init, so events that arrive from initialization onward
        // reach it.
        IronSource.setLevelPlayRewardedVideoListener(new LevelPlayRewardedVideoListener() {
            @Override
            public void onAdAvailable(AdInfo adInfo) {
                YqLog.i("---onAdAvailable");
                // Shares code 64 with onAdUnavailable. The two differ only in success versus
                // failure, and only success carries the ad info.
                ReturnData.setResultSuccess(64,"success",adInfo.toString());
            }

            @Override
            public void onAdUnavailable() {
                YqLog.i("---onAdUnavailable");
                ReturnData.setResultFailed(64,"failed");
            }

            @Override
            public void onAdOpened(AdInfo adInfo) {
                YqLog.i("---onAdOpened");
                ReturnData.setResultSuccess(66,"success",adInfo.toString());
            }

            @Override
            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                YqLog.i("---onAdShowFailed");
                // Only adInfo is reported, and ironSourceError is dropped.
                ReturnData.setResultFailed(70,"failed",adInfo.toString());
            }

            @Override
            public void onAdClicked(Placement placement, AdInfo adInfo) {
                YqLog.i("---onAdClicked");
                ReturnData.setResultSuccess(67,"success",adInfo.toString());
            }

            @Override
            public void onAdRewarded(Placement placement, AdInfo adInfo) {
                YqLog.i("---onAdRewarded");
                ReturnData.setResultSuccess(63,"success",adInfo.toString());
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                YqLog.i("---onAdClosed");
                ReturnData.setResultSuccess(65,"success",adInfo.toString());
            }
        });
        YqLog.d("=============IronSource.init");
        // The key is read through SDKTools.getMetaData under the name "IronSource.AppKey".
        String appKey = SDKTools.getMetaData(activity,"IronSource.AppKey");
        // Uses the application context and starts only the rewarded video ad unit.
        IronSource.init(activity.getApplicationContext(), appKey, new InitializationListener() {
            @Override
            public void onInitializationComplete() {
                ReturnData.setResultSuccess(62);
            }
        }, IronSource.AD_UNIT.REWARDED_VIDEO);
    }

    @Override
    public void loadVideo() {
        // Loads nothing and only shows a toast.
        Toast.makeText(activity,"no implements method",Toast.LENGTH_LONG).show();
    }

    @Override
    public void initV2Ad(String extra) {
        // The V2 variants ignore extra and reuse initAd and showAd.
        initAd();
    }

    @Override
    public void showV2Ad(String extra) {
        showAd();
    }

    @Override
    public void setDynamicUserId(String userId) {
        IronSource.setDynamicUserId(userId);
    }

    @Override
    public void validateIntegration() {
        validateIntegration(activity);
    }

    @Override
    public void showAd() {
        YqLog.d("=============IronSource.showAd");
        // When no video is ready, the failure result carries {"available":false}, so the caller
        // can tell this case apart from a failed show (code 70).
        boolean available = isVideoAvailable();
        if (available) {
            IronSource.showRewardedVideo();
        }else{
            JSONObject extData = new JSONObject();
            try {
                extData.put("available",available);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            YqLog.d("=============IronSource.showAd no video");
            ReturnData.setResultFailed(56,"failed",extData.toString());
        }
    }

    @Override
    public void setConsentStatusResult(IAdVideoListenerResult result) {
        listenerResult = result;
    }


    @Override
    public void setAdUserId(String userId) {
        IronSource.setUserId(userId);
    }

    /**
     * IronSource expects these calls from the host activity's own onResume and onPause.
     */
    @Override
    public void onResume(Activity activity) {
        IronSource.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        IronSource.onPause(activity);
    }

    @Override
    public String getAdPlatform() {
        return "";
    }
}
