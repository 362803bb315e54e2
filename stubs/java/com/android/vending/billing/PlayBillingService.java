/*
 * Stand-in for Google Play's in-app billing service (in the Play Store app, not part of this
 * project). It holds the products and purchases its caller gives it and answers unpaid: its
 * payment screen closes cancelled, nothing is owned unless its caller adds a purchase, and
 * consuming an item not owned fails.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayBillingService extends IInAppBillingService.Stub {
    private static final int OK = 0, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4, DEVELOPER_ERROR = 5,
            ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;
    private static final int MAX_SKUS_PER_QUERY = 20;

    private final Context mContext;
    private final Map<String, String> mPrices = new LinkedHashMap<String, String>();
    /** Owned purchases by SKU: data, signature, token. */
    private final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>();

    public PlayBillingService(Context context) {
        mContext = context;
    }

    /** Offers a product at a price written as the store shows it. */
    public void addProduct(String sku, String price) {
        mPrices.put(sku, price);
    }

    /** Adds an owned purchase: its data (JSON with productId and purchaseToken) and signature. */
    public void addPurchase(String data, String signature) throws JSONException {
        JSONObject o = new JSONObject(data);
        mOwned.put(o.getString("productId"), new String[] {data, signature, o.getString("purchaseToken")});
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus == null || skus.size() > MAX_SKUS_PER_QUERY) {
            return response(DEVELOPER_ERROR);
        }
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skus) {
            if (mPrices.containsKey(sku)) {
                // Details carry only productId, type and price; Google Play's also include title,
                // description and micro-unit price fields.
                details.add("{\"productId\":" + JSONObject.quote(sku) + ",\"type\":\"inapp\",\"price\":"
                        + JSONObject.quote(mPrices.get(sku)) + "}");
            }
        }
        Bundle bundle = response(OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (mOwned.containsKey(sku)) {
            return response(ITEM_ALREADY_OWNED);
        }
        if (!mPrices.containsKey(sku)) {
            return response(ITEM_UNAVAILABLE);
        }
        Bundle bundle = response(OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0,
                new Intent(mContext, PaymentScreen.class), PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // Every purchase comes in one page with no INAPP_PURCHASE_ITEM_LIST; Google Play also
        // sends that list and pages with a continuation token.
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String[] purchase : mOwned.values()) {
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        Bundle bundle = response(OK);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Iterator<String[]> it = mOwned.values().iterator(); it.hasNext(); ) {
            if (it.next()[2].equals(purchaseToken)) {
                it.remove();
                return OK;
            }
        }
        return ITEM_NOT_OWNED;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    /** The payment screen: nobody pays here, so it closes at once and the buy comes back cancelled. */
    public static class PaymentScreen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
