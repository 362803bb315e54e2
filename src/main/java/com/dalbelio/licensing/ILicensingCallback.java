/*
 * Receives whether a license check found the app licensed.
 */
package com.dalbelio.licensing;

public interface ILicensingCallback {
    void callback(boolean isLicensed);
}
