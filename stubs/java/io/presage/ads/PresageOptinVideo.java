/*
 * Stand-in for the Presage ad SDK's opt-in (rewarded) video (an ad service that is not part of
 * this project): only its callback type and load, which the app names. The app never creates
 * one, so load has nothing to make available.
 */
package io.presage.ads;

import io.presage.ads.optinvideo.RewardItem;

public class PresageOptinVideo {
    public interface PresageOptinVideoCallback {
        void onAdAvailable();
        void onAdNotAvailable();
        void onAdLoaded();
        void onAdDisplayed();
        void onAdClosed();
        void onAdError(int errorCode);
        void onAdRewarded(RewardItem rewardItem);
    }

    public void load() {
    }
}
