// Stand-in for the IronSource SDK's Placement (an ad placement with its reward).
package com.ironsource.mediationsdk.model;

/**
 * Where an ad was shown and what it rewards.
 */
public class Placement {

    private final String placementName;
    private final String rewardName;
    private final int rewardAmount;

    public Placement(String placementName, String rewardName, int rewardAmount) {
        this.placementName = placementName;
        this.rewardName = rewardName;
        this.rewardAmount = rewardAmount;
    }

    @Override
    public String toString() {
        return "placement name: " + placementName + ", reward name: " + rewardName
                + " , reward amount: " + rewardAmount;
    }
}
