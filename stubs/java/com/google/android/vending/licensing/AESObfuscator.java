/*
 * Stand-in for the Google Play licence library's AESObfuscator (outside code, not part of this project);
 * see LicenseChecker.
 */
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {
    /**
     * The arguments are ignored, whereas the library's class derives an AES key from them.
     */
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
