package com.dalbelio.inappimpl.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase as Google Play reports it: its data (JSON) and the data's signature.
 */
public class Purchase {
    private final String mSku;
    private String mToken;
    private String mOriginalJson;
    private String mSignature;

    /** An item that is not owned: no data, no signature. */
    Purchase(String sku) {
        // The token, data and signature stay null, so getToken returns null.
        mSku = sku;
    }

    Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // optString does not throw for a missing key; only malformed JSON does.
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
        // Kept exactly as received, since the signature covers this exact text.
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
    }

    public String getSku() { return mSku; }
    public String getToken() { return mToken; }
    public String getOriginalJson() { return mOriginalJson; }
    public String getSignature() { return mSignature; }
}
