/*
 * Stand-in for the Google Play licence library's Obfuscator (outside code, not part of this project);
 * see LicenseChecker.
 */
package com.google.android.vending.licensing;

public interface Obfuscator {
}
