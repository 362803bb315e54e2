/*
 * Every billing call goes through mService, which the bind in startSetup sets when it connects and
 * which disconnection or dispose clears, so the other methods need setup to have connected.
 * queryInventory is the shared core: it lists owned purchases and, if asked, product details, and
 * throws IabException with a code; queryInventoryAsync turns that into a listener call and
 * consumeAsync uses it to find the token to consume. A buy is split in two: launchPurchaseFlow
 * stores the request code and listener, and handleActivityResult matches and clears them, so each
 * buy is reported once.
 */
package com.dalbelio.inappimpl.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (API version 3): binds to it, lists prices and
 * owned purchases, starts a buy and reads its result, consumes an item. Listeners are called on
 * the thread that made the call; a buy's result comes through handleActivityResult. Signatures
 * are not checked here: the caller checks them with its own key.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    private static final int API_VERSION = 3;
    /**
     * Every call here passes this item type, so only one-time in-app products are listed or
     * bought.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context mContext;
    private IInAppBillingService mService;
    /**
     * Kept only when bindService succeeds, so dispose unbinds only a bound connection.
     */
    private ServiceConnection mServiceConn;
    /**
     * With mPurchaseListener, the buy in progress; mRequestCode stays 0 until the first buy.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx;
    }

    /** Binds to the billing service; the listener hears whether in-app billing v3 is supported. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // asInterface returns null only for a null binder, which the next line reports as
                // billing unavailable.
                mService = IInAppBillingService.Stub.asInterface(service);
                IabResult result;
                try {
                    result = mService == null
                            ? new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.")
                            : new IabResult(mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP),
                                    "In-app billing v3 support");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                }
                // ServiceConnection callbacks run on the main thread, so this listener does too.
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Newer Android releases reject binding to a service with an implicit Intent, so the
        // package is set.
        serviceIntent.setPackage("com.android.vending");
        // If bindService fails, no connection comes and the setup listener is never called.
        if (mContext.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
            mServiceConn = connection;
        }
    }

    public void dispose() {
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        // With the listener cleared, a payment result arriving later makes handleActivityResult
        // return false.
        mPurchaseListener = null;
    }

    /** Opens Google Play's payment screen for the item; its result goes to handleActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
            throws RemoteException, IntentSender.SendIntentException {
        // The empty last argument is the developer payload.
        Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
        int response = getResponseCode(buyIntentBundle);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            // The failure is reported at once with no purchase, and nothing is stored, so a later
            // activity result is not taken as this buy's.
            listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku), null);
            return;
        }
        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
        // Stored before the screen starts so its result can be matched.
        mRequestCode = requestCode;
        mPurchaseListener = listener;
        act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
    }

    /** Hands a payment screen's result to the purchase listener; false if it is not one. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the call, not after, so a buy the listener starts itself keeps its own
        // listener and this buy is never reported twice.
        mPurchaseListener = null;
        Purchase purchase = null;
        IabResult result;
        // Checks run in order: a cancel first, then any other non-OK result or missing data, then
        // the response code in the extras; for example RESULT_OK with RESPONSE_CODE 7 in the
        // extras gives a result with response 7.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (resultCode != Activity.RESULT_OK || data == null) {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        } else if (getResponseCode(data.getExtras()) != BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(getResponseCode(data.getExtras()), "Problem purchasing item.");
        } else {
            try {
                purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            } catch (Exception e) {
                // Any exception while parsing becomes IABHELPER_BAD_RESPONSE with no purchase.
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
            }
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    /** Lists the owned purchases and, if querySkuDetails, the details of the given SKUs. */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        Inventory inventory = null;
        // Starts as success and is replaced by the exception's result; on failure the listener
        // gets a null inventory.
        IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        try {
            inventory = queryInventory(querySkuDetails, moreSkus);
        } catch (IabException e) {
            result = e.getResult();
        }
        listener.onQueryInventoryFinished(result, inventory);
    }

    /** Consumes the owned purchase of the SKU; an item not owned fails. */
    public void consumeAsync(String sku, OnConsumeFinishedListener listener) {
        // A Purchase holding only the SKU, so the listener gets one even when nothing is owned.
        Purchase purchase = new Purchase(sku);
        IabResult result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + sku);
        try {
            // Every owned purchase of this SKU is consumed by its token, and the result kept is
            // the last one's.
            for (Purchase owned : queryInventory(false, null).getAllPurchases()) {
                if (sku.equals(owned.getSku())) {
                    purchase = owned;
                    int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), owned.getToken());
                    result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Consumed " : "Error consuming ") + sku);
                }
            }
        } catch (IabException e) {
            result = e.getResult();
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + sku);
        }
        listener.onConsumeFinished(purchase, result);
    }

    private Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        try {
            Inventory inventory = new Inventory();
            // checked throws IabException for any non-OK code, which leaves queryInventory before
            // the lists are read.
            Bundle owned = checked(mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null));
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The two lists are parallel: signature i belongs to purchase data i.
            for (int i = 0; i < data.size(); i++) {
                inventory.mPurchases.add(new Purchase(data.get(i), signatures.get(i)));
            }
            if (querySkuDetails) {
                Bundle query = new Bundle();
                // moreSkus must not be null when querySkuDetails is true; copying null throws
                // NullPointerException, which the catches below do not cover.
                query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
                Bundle details = checked(mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query));
                for (String json : details.getStringArrayList("DETAILS_LIST")) {
                    SkuDetails skuDetails = new SkuDetails(json);
                    // Keyed by productId; the LinkedHashMap keeps the order of DETAILS_LIST.
                    inventory.mSkuMap.put(skuDetails.mSku, skuDetails);
                }
            }
            return inventory;
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
    }

    private static Bundle checked(Bundle response) throws IabException {
        int code = getResponseCode(response);
        if (code != BILLING_RESPONSE_RESULT_OK) {
            throw new IabException(code, "Error refreshing inventory.");
        }
        return response;
    }

    /** The service answers its response code as an Integer or a Long; none means success. */
    private static int getResponseCode(Bundle b) {
        Object o = b == null ? null : b.get("RESPONSE_CODE");
        // For example an Integer 6 or a Long 6L both give 6; a null bundle counts like an absent
        // key.
        return o instanceof Number ? ((Number) o).intValue() : BILLING_RESPONSE_RESULT_OK;
    }
}
