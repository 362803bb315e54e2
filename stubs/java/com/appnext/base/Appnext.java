/*
 * Stand-in for the Appnext ad SDK's entry point (an ad service that is not part of this project).
 * It only marks the SDK as started; ads can load after that.
 */
package com.appnext.base;

import android.content.Context;

public class Appnext {
    private static boolean started;

    public static void init(Context context) {
        started = context != null;
    }

    public static boolean isStarted() {
        return started;
    }
}
