package com.dalbelio.cppevent;

/**
 * Receives the events it was attached to through CppEventManager.
 */
public interface ICppEventListener {
    /**
     * eventName lets one listener attached to several events tell them apart.
     */
    void processEvent(String eventName, Object value);
}
