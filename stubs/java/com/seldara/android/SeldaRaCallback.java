/* Stand-in for the SeldaRa ad SDK's callback (an ad service that is not part of this project). */
package com.seldara.android;

public interface SeldaRaCallback {
    void onStandardVideoAdStateChanged(int state);
    void onRewardedVideoAdStateChanged(int state);
    void onOfferWallStateChanged(int state);
    void onStandardVideoComplete();
    void onRewardedVideoComplete();
    void onRewardUser(int amount);
}
