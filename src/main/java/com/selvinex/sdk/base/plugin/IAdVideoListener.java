package com.selvinex.sdk.base.plugin;

/**
 * Rewarded video plug-in contract. Results are reported through ReturnData.
 */
public interface IAdVideoListener {
    void validateIntegration();

    void showAd();

    boolean isVideoAvailable();

    void setAdUserId(String userId);

    void setDynamicUserId(String userId);

    void initAd();

    void loadVideo();

    void initV2Ad(String extra);

    void showV2Ad(String extra);

    String getAdPlatform();
}
