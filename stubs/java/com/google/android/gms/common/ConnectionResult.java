/*
 * Stand-in for Google Play services' ConnectionResult (a sign-in service that is not part of this
 * project): a failed connection and the screen that resolves it.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;

public final class ConnectionResult {
    private final Intent resolution;

    public ConnectionResult(Intent resolution) {
        this.resolution = resolution;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    /**
     * The intent is started directly here, whereas the real one sends a PendingIntent and can
     * throw IntentSender.SendIntentException.
     */
    public void startResolutionForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(resolution, requestCode);
    }
}
