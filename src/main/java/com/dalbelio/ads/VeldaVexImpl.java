/*
 * Connects the ad manager to the VeldaVex offer wall. The constructor requires four keys, copies
 * them into the static fields and passes them to the SDK settings singleton. showOffer opens the
 * wall activity.
 */
package com.dalbelio.ads;

import android.app.Activity;
import android.os.Build;

import com.dalbelio.iad.IAdsManager;
import com.veldavex.sdk.VeldaVexSettings;
import com.veldavex.sdk.ui.activity.VeldaVexWallActivity;

import java.util.Map;

/**
 * VeldaVex offerwall adapter. hasOffer() is always true, and availability is not queried.
 */
public class VeldaVexImpl extends AdBase {

    private static final String TAG = "VeldaVexImpl";

    /**
     * These static fields are shared by every instance, and each successful construction
     * overwrites them with its own keys.
     */
    public static String YOUR_APP_ID = "YOUR_VELDAVEX_APP_ID";
    public static String YOUR_SECRET_KEY = "YOUR_VELDAVEX_SECRET_KEY";
    public static String YOUR_PUB_ID = "YOUR_VELDAVEX_PUB_ID";
    public static String YOUR_USER_ID = "";


    public VeldaVexImpl(Activity context, IAdsManager listener, Map<String, String> keys) {
        super(context,listener,VeldaVexImpl.TAG);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) throw new Error("VeldaVex not supposted current android sdk");

        String appId = keys.get("veldavex_app_id");
        String userId = keys.get("veldavex_app_user_id");
        String secretKey = keys.get("veldavex_secret_key");
        String pubId = keys.get("veldavex_pub_id");


        // Any key that fails valid() aborts construction before the static fields or the SDK
        // settings change.
        if(!valid(appId) || !valid(userId) || !valid(secretKey) || !valid(pubId)) throw new Error("VeldaVex fail Keys");

        log("veldavex_app_id = " + appId);
        log("veldavex_app_user_id = " + userId);
        // The secret key is masked in the log, unlike the other three keys.
        log("veldavex_secret_key = ***");
        log("veldavex_pub_id = " + pubId);

        YOUR_USER_ID= userId;
        YOUR_PUB_ID  = pubId;
        YOUR_APP_ID = appId;
        YOUR_SECRET_KEY = secretKey;

        // set params
        VeldaVexSettings settings = VeldaVexSettings.getInstance();
// setup configurations
        settings.configInit(YOUR_APP_ID,YOUR_SECRET_KEY , YOUR_PUB_ID, YOUR_USER_ID);
    }
    @Override
    public void showOffer(){
        VeldaVexWallActivity.start(m_context);
    }

    @Override
    public boolean hasOffer() {
        return true;
    }
}
