/*
 * Declares a license check: set a callback, then check with a context and arguments.
 */
package com.dalbelio.licensing;

import android.content.Context;

import java.util.Map;

public interface ILicensing {
    void setCallback(ILicensingCallback callback);

    void checkLicense(Context context, Map<String, Object> args);
}
