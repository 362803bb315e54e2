/*
 * Forwards the app's analytics events to the Cuebiq SDK. init must run before either Event method,
 * because it stores the activity as the context both of them pass to the SDK and fills the price
 * table that the purchase event reads. Free-form events go through as given; only in-app purchases
 * are handled among the typed events.
 */
package com.dalbelio.Metrica;

import android.app.Activity;
import android.content.Context;

import com.cuebiq.cuebiqsdk.CuebiqSDK;
import com.dalbelio.iAnalytics.AnalyticsEverething;

import java.util.HashMap;

import org.json.JSONObject;

public class CuebiqImpl extends AnalyticsEverething{
	Context mContext;
	private static final String TAG = "Cubeiq";
	HashMap<String, Float> prices = new HashMap<String, Float>();

	@Override
	public void init(Activity act,HashMap<String, Object> headers) {
		// Prices in dollars, keyed by lowercase product name; a name missing from this table is
		// reported with price 0.
		prices.put("inappstarterkit", 3.99f);
		prices.put("mana_unlimited", 99.99f);
		prices.put("noads", 1.99f);
		prices.put("mana1000", 3.99f);
		prices.put("mana3000", 9.99f);
		prices.put("mana10000", 24.99f);
		prices.put("mana30000", 49.99f);
		prices.put("unlock", 1.99f);
		mContext = act;
		CuebiqSDK.enableSDKCollection(mContext);
	}

	private void Log(String s){
	}

	@Override
	public boolean Event(String type, String referrer) {
		// A null or empty type is rejected before the SDK is called; an SDK exception also yields
		// false.
		if(type == null || type.length() == 0)
			return false;

		try {
			CuebiqSDK.collectCustomEvents(mContext, type, referrer, "", "", "");
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	@Override
	public boolean Event(Events type, HashMap<String, String> params) {
		if(type.equals(Events.EVENT_BUY_INAPP) && params.containsKey("InAppName")){
			String name = params.get("InAppName").toLowerCase();
			String data = params.get("PurchaseData");
			String sign = params.get("DataSignature");
			float price = 0;
			// Price is looked up by the lowercased InAppName before name is swapped for productId,
			// so the productId never affects the price.
			if(prices.containsKey(name.toLowerCase()))
				price = prices.get(name.toLowerCase());
			try {
				JSONObject purchase = new JSONObject(data);
				// If PurchaseData is null, not JSON or lacks productId, the exception is swallowed
				// and name stays the lowercased InAppName.
				name = purchase.getString("productId");
			} catch (Exception e) {

			}
			// Price goes out as whole cents, truncated: 3.99 becomes "price - 399".
			CuebiqSDK.collectCustomEvents(mContext, "InApp", name, "price - " + (int)(price*100), "", "");

			return true;
		}
		return false;
	}
}
