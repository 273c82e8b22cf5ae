// Stand-in for AppLovin MAX's MaxAd (the ad a callback is about).
package com.applovin.mediation;

/**
 * One ad of an ad unit.
 */
public class MaxAd {

    private final String adUnitId;

    public MaxAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
