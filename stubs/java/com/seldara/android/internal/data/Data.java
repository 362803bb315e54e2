/*
 * Stand-in for the SeldaRa SDK's Data (an ad SDK, not part of this project): only the listener of
 * its state changes.
 */
package com.seldara.android.internal.data;

public class Data {
  public interface Listener {
    void onStateChanged(int oldState, int newState);
  }
}
