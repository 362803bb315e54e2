/*
 * Stand-in for the Appnext ad SDK's common ad (an ad service that is not part of this project).
 * loadAd makes the ad available once the SDK is started; showAd plays it at once: opened, what the
 * kind of ad plays, closed. A shown ad is used up until it is loaded again.
 */
package com.appnext.core;

import android.content.Context;

import com.appnext.base.Appnext;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdOpened;

public class Ad {
    protected final Context context;
    protected final String placementId;
    private boolean loaded;
    private OnAdOpened onAdOpened;
    private OnAdClosed onAdClosed;
    private OnAdError onAdError;

    public Ad(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setOnAdOpenedCallback(OnAdOpened callback) {
        onAdOpened = callback;
    }

    public void setOnAdClosedCallback(OnAdClosed callback) {
        onAdClosed = callback;
    }

    public void setOnAdErrorCallback(OnAdError callback) {
        onAdError = callback;
    }

    public void loadAd() {
        loaded = Appnext.isStarted() && placementId != null && !placementId.isEmpty();
        if (!loaded && onAdError != null) onAdError.adError("No Ads");
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Callbacks run synchronously inside showAd; Appnext shows its ad in its own activity and
     * calls back later.
     */
    public void showAd() {
        if (!loaded) {
            if (onAdError != null) onAdError.adError("Ad not ready");
            return;
        }
        loaded = false;
        if (onAdOpened != null) onAdOpened.adOpened();
        play();
        if (onAdClosed != null) onAdClosed.onAdClosed();
    }

    /** What the ad does between opened and closed. */
    protected void play() {
    }
}
