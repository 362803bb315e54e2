/*
 * Stand-in for the GameAnalytics SDK (an analytics service that is not part of this project).
 * It sends nothing: it keeps what it is given (keys, user id, build, design and business events)
 * in the fields below, where a run can read it.
 */
package com.gameanalytics.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameAnalytics {
    public static String userId;
    public static String build;
    public static String gameKey;
    public static String secretKey;
    /** Design event ids, in the order sent. */
    public static final List<String> designEvents = new CopyOnWriteArrayList<String>();
    /** Business events: currency, amount, item type, item id, cart type, receipt, store, signature. */
    public static final List<List<Object>> businessEvents = new CopyOnWriteArrayList<List<Object>>();
    private static Application lifecycleOf;

    public static void configureUserId(String id) {
        userId = id;
    }

    public static void configureBuild(String version) {
        build = version;
    }

    /** Keeps the keys and follows the activities' lifecycle from here on (GAPlatform keeps it). */
    public static void initializeWithGameKey(Activity activity, String key, String secret) {
        gameKey = key;
        secretKey = secret;
        Application app = activity.getApplication();
        if (app == lifecycleOf)
            return;
        lifecycleOf = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle state) {}
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) { GAPlatform.onActivityResumed(a); }
            public void onActivityPaused(Activity a) { GAPlatform.onActivityPaused(a); }
            public void onActivityStopped(Activity a) { GAPlatform.onActivityStopped(a); }
            public void onActivitySaveInstanceState(Activity a, Bundle state) {}
            public void onActivityDestroyed(Activity a) {}
        });
    }

    public static void addDesignEventWithEventId(String eventId) {
        designEvents.add(eventId);
    }

    public static void addBusinessEventWithCurrency(String currency, int amount, String itemType, String itemId,
            String cartType, String receipt, String store, String signature) {
        businessEvents.add(Arrays.<Object>asList(currency, amount, itemType, itemId, cartType, receipt, store, signature));
    }
}
