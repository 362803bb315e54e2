package com.dalbelio.ads;

import android.app.Activity;
import android.os.Build;

import com.appnext.ads.fullscreen.FullScreenVideo;
import com.appnext.ads.fullscreen.RewardedVideo;
import com.appnext.ads.interstitial.Interstitial;
import com.appnext.base.Appnext;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdOpened;
import com.appnext.core.callbacks.OnVideoEnded;
import com.dalbelio.iad.IAdsManager;
import com.dalbelio.iad.IAdsManagerCallback;

import java.util.Map;

/**
 * Appnext adapter. One placement id serves a fullscreen video, a rewarded video and an
 * interstitial; all three are loaded while the object is constructed, and again once shown.
 */
public class AppnextImpl  extends AdBase {
    private static final String TAG = "AppnextImpl";
    String placementId = "YOUR_APPNEXT_PLACEMENT_ID";
    FullScreenVideo fullscreen_ad;
    RewardedVideo rewarded_ad;
    Interstitial interstitial_Ad;

    public AppnextImpl(Activity context, IAdsManager listener, Map<String, String> keys) {
        super(context, listener, AppnextImpl.TAG);
        // Error rather than Exception, so construction fails hard below API 14 or when
        // "appnext_placement_id" fails valid().
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) throw new Error("Appnext not supposted current Android SDK");
        String appnext_placement_id = keys.get("appnext_placement_id");
        if (!valid(appnext_placement_id))  throw new Error("Appnext fail Keys");

        placementId = appnext_placement_id;
        Appnext.init(m_context);
        fullscreen_ad = new FullScreenVideo(m_context.getApplicationContext(), placementId);
        fullscreen_ad.setOnVideoEndedCallback(onVideoEnded);
        fullscreen_ad.setOnAdErrorCallback(onAdError);
        fullscreen_ad.setShowClose(false);

        rewarded_ad = new RewardedVideo(m_context, placementId);
        rewarded_ad.setOnVideoEndedCallback(onVideoEnded);
        rewarded_ad.setOnAdErrorCallback(onAdError);
        rewarded_ad.setShowClose(false);
        rewarded_ad.setOnAdClosedCallback(onAdClosed);
        rewarded_ad.setOnAdOpenedCallback(onAdOpened);

        interstitial_Ad = new Interstitial(context.getApplicationContext(), placementId);
        interstitial_Ad.setOrientation("automatic");
        interstitial_Ad.setOnAdClosedCallback(onAdClosed);
        interstitial_Ad.setOnAdOpenedCallback(onAdOpened);
        load();
    }

    /**
     * Called from the constructor, and again when an ad closes or the fullscreen video ends: each
     * ad type that is not loaded (shown, or failed before) gets a loadAd() here.
     */
    private void  load() {
        if (!fullscreen_ad.isAdLoaded()) fullscreen_ad.loadAd();
        if (!rewarded_ad.isAdLoaded()) rewarded_ad.loadAd();
        if (!interstitial_Ad.isAdLoaded()) interstitial_Ad.loadAd();
    }


    @Override
    public boolean hasInterstitial() {
        return interstitial_Ad.isAdLoaded();
    }
    @Override
    public void showInterstitial() {
        interstitial_Ad.showAd();
    }

    @Override
    public boolean hasVideo() {
        return rewarded_ad.isAdLoaded() || fullscreen_ad.isAdLoaded();
    }

    /**
     * The rewarded video wins over the fullscreen one, and isRewarded records which was shown. If
     * neither is loaded nothing is shown and isRewarded keeps its previous value.
     */
    @Override
    public void showVideo() {
        if (rewarded_ad.isAdLoaded()) {
            isRewarded = true;
            rewarded_ad.showAd();
        } else if (fullscreen_ad.isAdLoaded()) {
            isRewarded = false;
            fullscreen_ad.showAd();
        }
    }

    boolean isRewarded;

    /**
     * Shared by the rewarded video and the interstitial. The fullscreen video has no closed or
     * opened callback set.
     */
    OnAdClosed onAdClosed = new OnAdClosed() {
        @Override
        public void onAdClosed() {
            m_listener.notify(IAdsManagerCallback.UpdateMusic, "appnext");
            log("onAdClosed");
            load();
        }
    };
    /**
     * Errors are only logged, and no reload is attempted here: a failed ad loads again when an ad
     * closes or the fullscreen video ends.
     */
    OnAdError onAdError = new OnAdError() {
        @Override
        public void adError(String error) {
            log("onAdError " + "adError " + error);
        }
    };
    /**
     * Both video types share this callback, so it reports true whether the rewarded or the
     * fullscreen video ended. The fullscreen video, having no closed callback, reloads here.
     */
    OnVideoEnded onVideoEnded = new OnVideoEnded() {
        @Override
        public void videoEnded() {
            __callback_end_video(true);
            if (!isRewarded) load();
        }
    };

    OnAdOpened onAdOpened = new OnAdOpened() {
        @Override
        public void adOpened() {
            m_listener.notify(IAdsManagerCallback.TurnMusicOff, "appnext");
        }
    };

    @Override
    public boolean hasOffer() {
        return false;
    }
}
