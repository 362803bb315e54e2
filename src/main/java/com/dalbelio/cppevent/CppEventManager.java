/*
 * Routes named events between Java listeners and an optional proxy through one static instance
 * that every public static method delegates to. Listeners are grouped in sets per event name, and
 * the proxy is told when a name gains its first listener or loses its last one. processEvent first
 * delivers the event to local listeners registered for that name, then forwards it to the proxy
 * unless the proxy was the sender. That sender check stops an event that came from the proxy from
 * being sent straight back to it.
 */
package com.dalbelio.cppevent;

import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CppEventManager {

    private static final String TAG = "CppEventManager";
    private static final CppEventManager _instance = new CppEventManager();

    private ICppEventProxy mProxy = null;
    /**
     * A name is a key only while its set is non-empty: attach creates the set before adding, and
     * detach removes any set left empty.
     */
    private Map<String, Set<ICppEventListener>> mListeners = null;

    public static void setProxy(ICppEventProxy proxy) {
        Log.e(TAG, "setProxy: " + ((proxy == null) ? "NULL" : "not NULL"));
        _instance.pSetProxy(proxy);
    }

    public static void attachListener(String event, ICppEventListener listener) {
        Log.e(TAG, "attachListener to " + event);
        _instance.pAttachListener(event, listener);
        Log.e(TAG, "!attachListener to " + event);
    }

    public static void detachListener(ICppEventListener listener) {
        Log.e(TAG, "detachListener");
        _instance.pDetachListener(listener);
    }

    public static void processEvent(String event, Object info, Object sender) {
        Log.e(TAG, "processEvent: " + event);
        _instance.pProcessEvent(event, info, sender);
    }

    public CppEventManager() {
        mListeners = new HashMap<String, Set<ICppEventListener>>();
        Log.e(TAG, "created");
    }

    private void pAttachListener(String event, ICppEventListener listener) {
        // The proxy hears about a name only when its first listener arrives, so a proxy set later
        // is never told about names already attached.
        if (mListeners.containsKey(event) == false) {

            Set<ICppEventListener> set = new HashSet<ICppEventListener>();
            mListeners.put(event, set);

            if (mProxy != null) {
                mProxy.attachListener(event);
            }
        }

        Set<ICppEventListener> set = mListeners.get(event);
        set.add(listener);
    }

    private void pDetachListener(ICppEventListener listener) {
        // Empty names are collected and removed after the loop, because removing map keys while
        // iterating entrySet would throw ConcurrentModificationException.
        Set<String> emptyEvents = new HashSet<String>();

        for (Map.Entry<String, Set<ICppEventListener>> entry : mListeners.entrySet()) {
            if (entry.getValue().contains(listener)) {
                entry.getValue().remove(listener);
            }

            if (entry.getValue().isEmpty()) {
                emptyEvents.add(entry.getKey());
            }
        }

        for (String event : emptyEvents) {
            mListeners.remove(event);

            if (mProxy != null) {
                mProxy.detachListener(event);
            }
        }
    }

    private void pSetProxy(ICppEventProxy proxy) {
        mProxy = proxy;
    }

    private void pProcessEvent(String event, Object info, Object sender) {

        if (mListeners.containsKey(event)) {
            Set<ICppEventListener> set = mListeners.get(event);

            // Each listener receives only the event name and info; the sender is used solely for
            // the proxy check below.
            for (ICppEventListener listener : set) {
                listener.processEvent(event, info);
            }
        }

        if (sender != mProxy && mProxy != null) {
            mProxy.proxyEvent(event, info);
        }
    }
}
