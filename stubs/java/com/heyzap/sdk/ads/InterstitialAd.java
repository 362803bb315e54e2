/* Stand-in for the Heyzap ad SDK's interstitial ad (an ad service that is not part of this project). */
package com.heyzap.sdk.ads;

import android.app.Activity;

public class InterstitialAd {
    private static final HeyzapAds.Placement ad = new HeyzapAds.Placement();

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
