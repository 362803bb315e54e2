package com.dalbelio.licensing;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Obfuscator;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;

import java.util.Map;

public class Licensing implements ILicensing, LicenseCheckerCallback {
    private String TAG = "Licensing";
    
    Policy policy = null;
    Obfuscator obfuscator = null;
    LicenseChecker licenseChecker = null;

    // Salt for the license response obfuscator (placeholder values)
    private static final byte[] SALT = new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    
    private Obfuscator getObfuscator(Context context, Map<String, Object> args) {
        if (obfuscator == null) {
            // The ANDROID_ID, combined with the package name, ties the stored policy data to this
            // device and app.
            String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            obfuscator = new AESObfuscator(SALT, context.getPackageName(), deviceId);
        }
        return obfuscator;
    }
    private Policy getPolicy(Context context, Map<String, Object> args) {
        if (policy == null) {
            policy = new ServerManagedPolicy(context, getObfuscator(context, args));
        }
        return policy;
    }
    
    private LicenseChecker getLicenseChecker(Context context, Map<String, Object> args) {
        if (licenseChecker == null) {
            licenseChecker = new LicenseChecker(context, getPolicy(context, args), (String) args.get("mPublicKey"));
        }
        return licenseChecker;
    }
    /**
     * Set this before calling checkLicense so results are delivered; while it is null, results are
     * only logged.
     */
    private ILicensingCallback mCallback = null;
    @Override
    public void setCallback(ILicensingCallback callback) {
        mCallback = callback;
    }

    @Override
    public void checkLicense(Context context, Map<String, Object> args) {
        getLicenseChecker(context, args).checkAccess(this);
    }

        @Override
    public void allow(int reason) {
        Log.e(TAG, "allow " + Integer.toString(reason));
        if (mCallback != null) {
            mCallback.callback(true);
        }
    }

    @Override
    public void dontAllow(int reason) {
        Log.e(TAG, "dontAllow " + Integer.toString(reason));
        if (mCallback != null) {
            mCallback.callback(false);
        }
    }

    @Override
    public void applicationError(int errorCode) {
        Log.e(TAG, "applicationError " + Integer.toString(errorCode));
        // An application error is reported to the callback as allowed, the same as allow.
        if (mCallback != null) {
            mCallback.callback(true);
        }
    }
}
