/*
 * Stand-in for the Appnext ad SDK's interstitial (an ad service that is not part of this project).
 */
package com.appnext.ads.interstitial;

import android.content.Context;

import com.appnext.core.Ad;

public class Interstitial extends Ad {
    private String orientation = "automatic";

    public Interstitial(Context context, String placementId) {
        super(context, placementId);
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }
}
