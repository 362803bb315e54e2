/*
 * Stand-in for the Google Play licence library's LicenseChecker (outside code, not part of this
 * project). The library asks Google Play's licence server; none can be had here, so the stand-in
 * always refuses the licence.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    /** The licence server refuses: the callback hears dontAllow. */
    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        // The callback is answered at once on the calling thread, whereas the library answers
        // later, off the main thread.
        callback.dontAllow(Policy.NOT_LICENSED);
    }
}
