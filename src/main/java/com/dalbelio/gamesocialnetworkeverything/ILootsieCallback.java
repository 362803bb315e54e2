/*
 * Receives point updates, connection changes and a request to show a layout.
 */
package com.dalbelio.gamesocialnetworkeverything;

public interface ILootsieCallback {
    void updatePoint(int point);

    void connect(boolean isConnected);

    void showLootsieLayout();
}
