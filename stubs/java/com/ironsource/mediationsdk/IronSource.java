/*
 * Stand-in for the ironSource SDK (an ad service that is not part of this project), offerwall
 * only. init with the offerwall unit makes the wall available; the user completes one offer each
 * time the wall is shown, and its credit stays pending until the app takes it (client side
 * callbacks: when the wall closes and on getOfferwallCredits).
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;

import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.OfferwallListener;

public class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, OFFERWALL, BANNER }

    private static boolean offerwallAvailable;
    private static OfferwallListener listener;
    private static int pendingCredits;
    private static int totalCredits;
    private static boolean adaptersDebug;
    private static boolean trackNetworkState;
    private static Activity resumed;

    public static void init(Activity activity, String appKey, AD_UNIT... units) {
        offerwallAvailable = false;
        for (AD_UNIT unit : units) {
            if (unit == AD_UNIT.OFFERWALL && appKey != null && !appKey.isEmpty()) offerwallAvailable = true;
        }
        if (listener != null) listener.onOfferwallAvailable(offerwallAvailable);
    }

    public static void setAdaptersDebug(boolean debug) {
        adaptersDebug = debug;
    }

    public static void shouldTrackNetworkState(Context context, boolean track) {
        trackNetworkState = track;
    }

    public static void setOfferwallListener(OfferwallListener offerwallListener) {
        listener = offerwallListener;
        if (listener != null) listener.onOfferwallAvailable(offerwallAvailable);
    }

    public static void onResume(Activity activity) {
        resumed = activity;
    }

    public static void onPause(Activity activity) {
        resumed = null;
    }

    public static boolean isOfferwallAvailable() {
        return offerwallAvailable;
    }

    public static void showOfferwall(String placementName) {
        if (listener == null) return;
        if (!offerwallAvailable) {
            listener.onOfferwallShowFailed(new IronSourceError(509, "Offerwall not available"));
            return;
        }
        // The wall opens, earns one credit and closes within this call, unlike the ironSource SDK,
        // which shows a wall where the user picks offers.
        listener.onOfferwallOpened();
        pendingCredits++;
        listener.onOfferwallClosed();
        getOfferwallCredits();
    }

    public static void getOfferwallCredits() {
        if (listener == null || pendingCredits == 0 || !SupersonicConfig.getConfigObj().getClientSideCallbacks()) return;
        if (listener.onOfferwallAdCredited(pendingCredits, totalCredits + pendingCredits, false)) {
            totalCredits += pendingCredits;
            pendingCredits = 0;
        }
    }
}
