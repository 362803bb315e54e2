/*
 * Stand-in for the ironSource SDK's integration check (an ad service that is not part of this
 * project): it logs what it checks.
 */
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
        // Checks nothing and always logs valid, unlike the ironSource SDK, which inspects the
        // integration.
        Log.i("IntegrationHelper", "ironSource SDK stand-in: integration of " + activity.getPackageName() + " valid");
    }
}
