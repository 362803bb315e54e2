/*
 * Stand-in for the Heyzap ad SDK (an ad service that is not part of this project). start opens
 * the SDK; fetched ads are available, a shown ad reports shown then hidden and is used up until the
 * next fetch. The test activity stays open until Back is pressed.
 */
package com.heyzap.sdk.ads;

import android.app.Activity;
import android.content.Context;

public class HeyzapAds {
    public static final String DEFAULT_TAG = "default";

    public enum CreativeSize {
        BANNER_HEIGHT_50(50);

        final int height;

        CreativeSize(int height) {
            this.height = height;
        }
    }

    public interface OnStatusListener {
        void onShow(String tag);
        void onClick(String tag);
        void onHide(String tag);
        void onFailedToShow(String tag);
        void onAvailable(String tag);
        void onFailedToFetch(String tag);
        void onAudioStarted();
        void onAudioFinished();
    }

    public interface NetworkCallbackListener {
        void onNetworkCallback(String network, String event);
    }

    public interface BannerListener {
        void onAdClicked(BannerAdView adView);
        void onAdLoaded(BannerAdView adView);
        void onAdError(BannerAdView adView, BannerError error);
    }

    public static class BannerError {
        private final String message;

        BannerError(String message) {
            this.message = message;
        }

        public String getErrorMessage() {
            return message;
        }
    }

    static String publisherId;
    private static NetworkCallbackListener networkListener;
    private static boolean testActivityOpen;

    public static void start(String publisherId, Context context) {
        start(publisherId, context, 0);
    }

    public static void start(String publisherId, Context context, int flags) {
        // The flags are ignored.
        HeyzapAds.publisherId = publisherId;
    }

    public static void startTestActivity(Context context) {
        // Nothing is opened, whereas the SDK starts its mediation test activity.
        testActivityOpen = true;
    }

    public static boolean onBackPressed() {
        boolean consumed = testActivityOpen;
        testActivityOpen = false;
        return consumed;
    }

    public static void setNetworkCallbackListener(NetworkCallbackListener listener) {
        networkListener = listener;
    }

    /** One kind of full screen ad: what was fetched, and who hears about it. */
    static class Placement {
        private boolean available;
        private OnStatusListener listener;

        void setListener(OnStatusListener listener) {
            this.listener = listener;
        }

        void fetch() {
            available = publisherId != null;
            if (networkListener != null) networkListener.onNetworkCallback("heyzap", available ? "available" : "fetch-failed");
            if (listener == null) return;
            if (available) listener.onAvailable(DEFAULT_TAG);
            else listener.onFailedToFetch(DEFAULT_TAG);
        }

        boolean isAvailable() {
            return available;
        }

        void display(Activity activity) {
            if (!available) {
                if (listener != null) listener.onFailedToShow(DEFAULT_TAG);
                return;
            }
            // No ad is drawn, and shown and hidden are reported at once, whereas the SDK reports
            // hidden only when the user closes the ad.
            available = false;
            if (listener != null) {
                listener.onShow(DEFAULT_TAG);
                listener.onHide(DEFAULT_TAG);
            }
        }
    }
}
