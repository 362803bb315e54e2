/*
 * Stand-in for the SeldaRa SDK's CacheEntry (an ad SDK, not part of this project): the files of a
 * video ad, by URL.
 */
package com.seldara.android.internal.data;

public class CacheEntry {
  public String videoUrl;
  public String clientCompanionUrl;
  public String serverCompanionUrl;

  public boolean hasClientCompanion() {
    return clientCompanionUrl != null && !clientCompanionUrl.isEmpty();
  }

  public boolean hasServerCompanion() {
    return serverCompanionUrl != null && !serverCompanionUrl.isEmpty();
  }
}
