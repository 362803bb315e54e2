/*
 * Stand-in for the AppCoins SDK's InitialSetup (a billing service that is not part of this
 * project). Starting its proof-of-attention session only records that it was asked to; nothing
 * is sent anywhere.
 */
package com.appcoins.migrator;

import android.app.Application;
import android.content.Context;

public class InitialSetup {
    private static boolean started;

    public static void startPOA(Application application, Context context) {
        started = true;
    }
}
