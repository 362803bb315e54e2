/*
 * Stand-in for the SeldaRa SDK's configuration (an ad SDK, not part of this project): read once
 * from the app's settings seldara_api_url (the SeldaRa server) and seldara_offerwall_enabled.
 */
package com.seldara.android.internal;

import android.content.Context;
import android.content.res.Resources;

public class SdkConfig {
  private static SdkConfig config;

  public String apiUrl;
  public boolean offerWallEnabled;

  public static synchronized SdkConfig get(Context context) {
    if (config == null) {
      final Resources res = context.getResources();
      final String pkg = context.getPackageName();
      config = new SdkConfig();
      config.apiUrl = res.getString(res.getIdentifier("seldara_api_url", "string", pkg));
      config.offerWallEnabled = res.getBoolean(res.getIdentifier("seldara_offerwall_enabled", "bool", pkg));
    }
    return config;
  }
}
