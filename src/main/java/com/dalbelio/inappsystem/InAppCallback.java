/*
 * Base callback whose two overloads each throw NullPointerException, so a subclass must override
 * whichever overload its caller invokes.
 */
package com.dalbelio.inappsystem;

import java.util.HashMap;

public class InAppCallback {
    public void callback(HashMap<String, Object> args) {
        throw new NullPointerException("not overloaded used callback \"call(java.util.HashMap<String, Object> args)\"");
    }
    public void callback(String data) {
        throw new NullPointerException("not overloaded used callback \"call(void)\"");
    }
}
