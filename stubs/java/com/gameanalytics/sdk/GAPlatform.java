/*
 * Stand-in for the GameAnalytics SDK's GAPlatform (not part of this project): it keeps the last
 * lifecycle state it was told of, and for which activity, where a run can read it.
 */
package com.gameanalytics.sdk;

import android.app.Activity;

public class GAPlatform {
    /** "resumed", "paused" or "stopped"; null until told. */
    public static String state;
    public static Activity activity;

    private static void set(Activity act, String s) {
        activity = act;
        state = s;
    }

    public static void onActivityResumed(Activity act) {
        set(act, "resumed");
    }

    public static void onActivityPaused(Activity act) {
        set(act, "paused");
    }

    public static void onActivityStopped(Activity act) {
        set(act, "stopped");
    }
}
