// Stand-in for the IronSource LevelPlay SDK's AdInfo (which ad a callback is about).
package com.ironsource.mediationsdk.adunit.adapter.utility;

/**
 * One ad: its auction id, ad unit and network.
 */
public class AdInfo {

    private final String auctionId;
    private final String adUnit;
    private final String adNetwork;

    public AdInfo(String auctionId, String adUnit, String adNetwork) {
        this.auctionId = auctionId;
        this.adUnit = adUnit;
        this.adNetwork = adNetwork;
    }

    @Override
    public String toString() {
        return "{auctionId='" + auctionId + "', adUnit='" + adUnit + "', adNetwork='" + adNetwork + "'}";
    }
}
