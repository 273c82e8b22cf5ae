// Stand-in for AppLovin MAX's MaxReward (the reward of a watched rewarded ad).
package com.applovin.mediation;

/**
 * A reward: its label and amount (empty label and 0 when the ad unit names none).
 */
public class MaxReward {

    private final String label;
    private final int amount;

    public MaxReward(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }

    public String getLabel() {
        return label;
    }

    public int getAmount() {
        return amount;
    }
}
