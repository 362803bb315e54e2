/*
 * A callback taking nothing and answering true or false.
 */
package com.dalbelio.inappsystem;

public interface InAppCallbackBool {
    boolean callback();
}
