/*
 * Stand-in for the SeldaRa ad SDK's public API (an ad service that is not part of this project).
 * The SDK loads a rewarded video and its offer wall when first got, and tells each registered
 * callback their state. A shown video plays to its end; on the offer wall the user completes one
 * offer worth one credit. After each show the SDK loads the next one.
 */
package com.seldara.android;

import android.app.Activity;

public class SeldaRa {
    public static final int STATE_READY = 1;
    public static final int STATE_SHOWING = 2;

    private static SeldaRa instance;
    private SeldaRaCallback callback;
    private boolean videoReady = true;
    private boolean offerWallReady = true;

    public static synchronized SeldaRa get() {
        if (instance == null) instance = new SeldaRa();
        return instance;
    }

    public void registerCallback(SeldaRaCallback callback) {
        this.callback = callback;
        callback.onRewardedVideoAdStateChanged(videoReady ? STATE_READY : 0);
        callback.onOfferWallStateChanged(offerWallReady ? STATE_READY : 0);
    }

    public boolean isRewardedVideoAdReady() {
        return videoReady;
    }

    public boolean isOfferWallReady() {
        return offerWallReady;
    }

    public void showRewardedVideoAd(Activity activity) {
        if (!videoReady || callback == null) return;
        videoReady = false;
        callback.onRewardedVideoAdStateChanged(STATE_SHOWING);
        callback.onRewardedVideoComplete();
        videoReady = true;
        callback.onRewardedVideoAdStateChanged(STATE_READY);
    }

    public void showOfferWall(Activity activity) {
        if (!offerWallReady || callback == null) return;
        offerWallReady = false;
        callback.onOfferWallStateChanged(STATE_SHOWING);
        callback.onRewardUser(1);
        offerWallReady = true;
        callback.onOfferWallStateChanged(STATE_READY);
    }
}
