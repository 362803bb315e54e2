/*
 * Stand-in for the SeldaRa SDK's LifecycleMonitor (an ad SDK, not part of this project): only the
 * listener it tells when the app becomes active or the SDK is detached.
 */
package com.seldara.android.internal;

public class LifecycleMonitor {
  public interface Listener {
    void onActive();

    void onDetach();
  }
}
