/* Stand-in for the Heyzap ad SDK's video ad (an ad service that is not part of this project). */
package com.heyzap.sdk.ads;

import android.app.Activity;

public class VideoAd {
    private static final HeyzapAds.Placement ad = new HeyzapAds.Placement();

    public static void setOnStatusListener(HeyzapAds.OnStatusListener listener) {
        ad.setListener(listener);
    }

    public static void fetch() {
        ad.fetch();
    }

    public static boolean isAvailable() {
        return ad.isAvailable();
    }

    public static void display(Activity activity) {
        ad.display(activity);
    }
}
