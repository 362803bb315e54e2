/*
 * Stand-in for the SeldaRa SDK's OfferWallAction (an ad SDK, not part of this project): the
 * actions the offer wall page sends, read from JSON with Moshi.
 */
package com.seldara.android.internal.data;

public abstract class OfferWallAction {
  public static class BrowserRedirect extends OfferWallAction {
    public String url;
  }

  public static class AppStoreRedirect extends OfferWallAction {
    public String storeUrl;
    public String clickUrl;
  }

  public static class OfferCompletion extends OfferWallAction {
    public int amount;
  }
}
