/*
 * Stand-in for the Google Play licence library's LicenseCheckerCallback (outside code, not part of this project);
 * see LicenseChecker.
 */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
