package com.dalbelio.inappimpl.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as Google Play lists them: its SKU and its price as the store shows it.
 */
public class SkuDetails {
    final String mSku;
    private final String mPrice;

    SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        // A missing field does not throw; only malformed JSON makes the constructor throw.
        mSku = o.optString("productId");
        mPrice = o.optString("price");
    }

    public String getPrice() { return mPrice; }
}
