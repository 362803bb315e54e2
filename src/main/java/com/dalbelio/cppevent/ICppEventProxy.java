package com.dalbelio.cppevent;

/**
 * The other side of CppEventManager: told when an event gets its first listener or loses its last
 * one, and handed every event raised on this side.
 */
public interface ICppEventProxy {
    void attachListener(String eventName);

    void detachListener(String eventName);

    void proxyEvent(String eventName, Object value);
}
