/*
 * Stand-in for the Cuebiq SDK (an analytics service that is not part of this project). It sends
 * nothing: it keeps the context collection was enabled for and the custom events, where a run can
 * read them.
 */
package com.cuebiq.cuebiqsdk;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CuebiqSDK {
    public static Context enabledFor;
    /** Custom events, each as its five values in the order given. */
    public static final List<List<String>> customEvents = new CopyOnWriteArrayList<List<String>>();

    public static void enableSDKCollection(Context context) {
        enabledFor = context;
    }

    public static void collectCustomEvents(Context context, String a, String b, String c, String d, String e) {
        customEvents.add(Arrays.asList(a, b, c, d, e));
    }
}
