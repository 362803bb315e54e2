/*
 * Stand-in for the Google Play licence library's Policy (outside code, not part of this project);
 * see LicenseChecker.
 */
package com.google.android.vending.licensing;

/**
 * Only NOT_LICENSED is held, whereas the library's Policy also declares processServerResponse and
 * allowAccess.
 */
public interface Policy {
    /** The reason given when the server says the user holds no licence. */
    int NOT_LICENSED = 0x0231;
}
