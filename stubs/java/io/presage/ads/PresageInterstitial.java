/*
 * Stand-in for the Presage ad SDK's interstitial (an ad service that is not part of this project).
 * load makes an ad available once the SDK is started; show displays it and closes it at once. A
 * shown ad is used up until it is loaded again.
 */
package io.presage.ads;

import android.content.Context;

import io.presage.Presage;

public class PresageInterstitial {
    public interface PresageInterstitialCallback {
        void onAdAvailable();
        void onAdNotAvailable();
        void onAdLoaded();
        void onAdDisplayed();
        void onAdClosed();
        void onAdError(int errorCode);
    }

    private final Context context;
    private final String adUnitId;
    private PresageInterstitialCallback callback;
    private boolean loaded;

    public PresageInterstitial(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    public void setPresageInterstitialCallback(PresageInterstitialCallback callback) {
        this.callback = callback;
    }

    public void load() {
        loaded = Presage.getInstance().isStarted() && adUnitId != null && !adUnitId.isEmpty();
        if (callback == null) return;
        if (loaded) {
            callback.onAdAvailable();
            callback.onAdLoaded();
        } else {
            callback.onAdNotAvailable();
        }
    }

    public boolean canShow() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            if (callback != null) callback.onAdError(1);
            return;
        }
        loaded = false;
        if (callback != null) {
            callback.onAdDisplayed();
            callback.onAdClosed();
        }
    }
}
