/*
 * Stand-in for the AppCoins billing SDK's WalletUtils (a billing service that is not part of this
 * project). It only keeps the context the app hands it; no wallet is reached.
 */
package com.appcoins.sdk.billing.helpers;

import android.content.Context;

public class WalletUtils {
    private static Context context;

    public static void setContext(Context context) {
        WalletUtils.context = context;
    }
}
