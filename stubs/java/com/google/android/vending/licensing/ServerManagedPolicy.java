/*
 * Stand-in for the Google Play licence library's ServerManagedPolicy (outside code, not part of this project);
 * see LicenseChecker.
 */
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {
    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }
}
