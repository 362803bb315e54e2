/*
 * Receives one flag when called: whether the network is connected.
 */
package com.dalbelio.gamesocialnetworkeverything;

public interface IGSNCallback {
    void callback(boolean isConnect);
}
