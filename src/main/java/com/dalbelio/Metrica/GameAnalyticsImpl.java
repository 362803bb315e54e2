/*
 * Sends the app's analytics to GameAnalytics. init reads the keys and user id from the headers
 * map, sets the user id and the build version, fills a price table and only then calls
 * initializeWithGameKey. Free-form events become design events with colon-separated ids. In-app
 * purchases become business events in USD cents. The lifecycle callbacks forward to GAPlatform
 * only on API levels below ICE_CREAM_SANDWICH.
 */
package com.dalbelio.Metrica;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.gameanalytics.sdk.GAPlatform;
import com.gameanalytics.sdk.GameAnalytics;
import com.dalbelio.iAnalytics.AnalyticsEverething;

import java.util.HashMap;

import org.json.JSONObject;

public class GameAnalyticsImpl extends AnalyticsEverething {
    private static final String TAG = "GameAnalytics";
    HashMap<String, Float> prices = new HashMap<String, Float>();

    @Override
    public void init(Activity act, HashMap<String, Object> headers) {
        // The casts throw ClassCastException if a header value is not a String; a missing key
        // yields null.
        String gameKey = (String) headers.get("GameAnalyticsGameKey");
        String secretKey = (String) headers.get("GameAnalyticsSecretKey");
        GameAnalytics.configureUserId((String) headers.get("UDID"));
        try {
            PackageManager manager = act.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    act.getPackageName(), 0);
            String version = info.versionName;
            // A package lookup failure is swallowed, so the build is then left unset; an empty
            // versionName is likewise skipped.
            if (!version.isEmpty()) {
                GameAnalytics.configureBuild(version);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Dollar prices keyed by lowercase product name; Event reads them to fill the business
        // event amount.
        prices.put("inappstarterkit", 3.99f);
        prices.put("mana_unlimited", 99.99f);
        prices.put("noads", 1.99f);
        prices.put("mana1000", 3.99f);
        prices.put("mana3000", 9.99f);
        prices.put("mana10000", 24.99f);
        prices.put("mana30000", 49.99f);
        prices.put("unlock", 1.99f);
        // Runs last in init, after the user id and build have been configured.
        GameAnalytics.initializeWithGameKey(act, gameKey, secretKey);
    }

    private void Log(String s) {
    }

    @Override
    public boolean Event(String type, String referrer) {
        // Null or empty types are rejected; an exception from building or sending the event also
        // returns false.
        if (type == null || type.length() == 0)
            return false;
        try {
            // With no referrer, "Start" becomes "DalbeLio:Events:Start". With a referrer "menu", it
            // becomes "DalbeLio:Start:menu".
            if (referrer == null || referrer.length() <= 0) {
                type = "DalbeLio:Events:" + type;
            } else {
                type = "DalbeLio:" + type + ":" + referrer;
            }
            GameAnalytics.addDesignEventWithEventId(type);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public boolean Event(Events type, HashMap<String, String> params) {
        // Any typed event other than a purchase, or a purchase without InAppName, returns false
        // and sends nothing.
        if (type.equals(Events.EVENT_BUY_INAPP) && params.containsKey("InAppName")) {
            String name = params.get("InAppName").toLowerCase();
            String data = params.get("PurchaseData");
            String sign = params.get("DataSignature");
            float price = 0;
            // Price comes from the lowercased InAppName before productId replaces name; an unknown
            // name keeps price 0.
            if (prices.containsKey(name.toLowerCase()))
                price = prices.get(name.toLowerCase());
            try {
                JSONObject purchase = new JSONObject(data);
                // On a parse failure, name stays the lowercased InAppName and the stack trace is
                // printed.
                name = purchase.getString("productId");
            } catch (Exception e) {
                e.printStackTrace();

            }
            // Amount is truncated cents: "noads" at 1.99 sends 199, an unknown product sends 0.
            // The raw purchase data and signature go as the receipt fields with store
            // "google_play".
            GameAnalytics.addBusinessEventWithCurrency("USD", (int) (price * 100), "InApp", name, "shop_money", data, "google_play", sign);
            return true;
        }
        return false;
    }

    @Override
    public void onResume(Activity act) {
        // From ICE_CREAM_SANDWICH on, this callback does nothing; only older API levels forward
        // it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            GAPlatform.onActivityResumed(act);
        }
    }

    @Override
    public void onPause(Activity act) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            GAPlatform.onActivityPaused(act);
        }
    }

    @Override
    public void onStop(Activity act) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            GAPlatform.onActivityStopped(act);
        }
    }
}
