/*
 * Stand-in for the Heyzap ad SDK's banner view (an ad service that is not part of this project).
 * load fills the view with a plain banner on the main looper's next turn, as a network answer
 * would come, and tells the listener.
 */
package com.heyzap.sdk.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BannerAdView extends FrameLayout {
    private final BannerOptions options = new BannerOptions();
    private HeyzapAds.BannerListener listener;
    private boolean destroyed;

    public BannerAdView(Activity activity) {
        super(activity);
    }

    public void setBannerListener(HeyzapAds.BannerListener listener) {
        this.listener = listener;
    }

    public BannerOptions getBannerOptions() {
        return options;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                if (HeyzapAds.publisherId == null) {
                    if (listener != null) listener.onAdError(BannerAdView.this, new HeyzapAds.BannerError("SDK not started"));
                    return;
                }
                TextView banner = new TextView(getContext());
                banner.setText("Ad");
                banner.setGravity(Gravity.CENTER);
                banner.setBackgroundColor(Color.YELLOW);
                float density = getResources().getDisplayMetrics().density;
                removeAllViews();
                addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (options.admobBannerSize.height * density)));
                if (listener != null) listener.onAdLoaded(BannerAdView.this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
