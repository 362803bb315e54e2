/*
 * Implements the IInApp billing interface on top of IabHelper. onCreate must run first: it builds
 * the helper and marks billing available once asynchronous setup succeeds. The price, purchase,
 * buy and consume calls post their work to the activity's UI thread. Each result comes back
 * through a listener and is returned as a HashMap via OperationInfo, which adds the caller's
 * opaque value. Purchase data is accepted only when its signature verifies against the RSA public
 * key given to the constructor. A separate static helper performs a blocking HTTP GET.
 */
package com.dalbelio.inappimpl;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;

import com.dalbelio.inappimpl.util.IabHelper;
import com.dalbelio.inappimpl.util.IabResult;
import com.dalbelio.inappimpl.util.Inventory;
import com.dalbelio.inappimpl.util.Purchase;
import com.dalbelio.inappimpl.util.SkuDetails;
import com.dalbelio.inappsystem.IInApp;
import com.dalbelio.inappsystem.InAppCallback;
import com.dalbelio.inappsystem.InAppCallbackBool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class InAppImpl extends IInApp {


	private static final String TAG = InAppImpl.class.getSimpleName();
	private Activity mMainActivity = null;
	private boolean mAvailable = false;
	/**
	 * Default request code; the constructor always overwrites it. getRequestCode returns it, and
	 * buyInApp passes it to the purchase flow.
	 */
	private int mActivityCode = 10002;
	/**
	 * Largest number of SKUs sent in one inventory query.
	 */
	private static final int MAX_SKU_LIST_SIZE = 20;

	/**
	 * Returns true when the price text contains any digit from 1 to 9. A price made only of zeros
	 * and symbols counts as invalid. For example, "0,00" gives false and "$0.99" gives true.
	 */
	private boolean validInApp(String price) {
		for (int idx = 1; idx <= 9; idx++) {
			if (price.contains(String.valueOf(idx)))
				return true;
		}

		return false;
	}

	public InAppImpl(Activity activity, String key, int activityCode) {
		mMainActivity = activity;
		mPublicKey = key;
		mActivityCode = activityCode;
		// Relaxes the thread policy so that blocking work on the calling thread is not flagged.
		// One such case is httpSubmit's network read.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
	}

	@Override
	public void onCreate() {
		// Create the helper, passing it our context and the public key to verify
		// signatures with
		mHelper = new IabHelper(mMainActivity, mPublicKey);

		// Start setup. This is asynchronous and the specified listener will be called
		// once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			// On failure, mAvailable stays false, so isInAppEnabled keeps reporting that billing
			// is unavailable.
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					return;
				}
				mAvailable = true;
			}
		});
	}

	@Override
	public boolean hasNonConsumableInApps() {
		return true;
	}

	@Override
	public String getBonusForInApp(String sku) {
		return "";
	}

	@Override
	public boolean isInAppEnabled() {
		return mAvailable;
	}

	@Override
	public void retrievePriceList(final List<String> list, final long opaque, final InAppCallback callback) {
		// Splits the SKUs into list_first and list_second, which GetInventory reads later. For a
		// 45-item list, list_first gets indices 0 to 18 (19 items) and list_second gets the
		// remaining 26. For exactly 20 items, the split is 19 and 1. Both are subList views of the
		// caller's list.
		if (list.size() >= MAX_SKU_LIST_SIZE) {
			list_first = list.subList(0, MAX_SKU_LIST_SIZE - 1);
			list_second = list.subList(MAX_SKU_LIST_SIZE - 1, list.size());
		} else {
			list_first = list;
			list_second = null;
		}
		mMainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Create an instance for retrieving the inventory.
					new GetInventory(list_first, new OperationInfo(opaque, callback)).performRequest();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void buyInApp(final String sku, final long opaque, final InAppCallback callback) {

		mMainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final OperationInfo operInfo = new OperationInfo(opaque, callback);
				try {
					// Passes the same request code that handleActivityResult will see, so
					// IabHelper can match the returned activity result to this flow.
					mHelper.launchPurchaseFlow(mMainActivity, sku, getRequestCode(), new PurchaseFinished(operInfo));
				} catch (Exception e) {
					e.printStackTrace();
					// A synchronous launch failure is reported at once as success=false, with the
					// exception's message as errorMsg.
					operInfo.doFail(e);
				}
			}
		});

	}

	@Override
	public void retrievePurchases(final long opaque, final InAppCallback callback) {

		mMainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					final OperationInfo operInfo = new OperationInfo(opaque, callback);
					mHelper.queryInventoryAsync(new InventoryFinished(operInfo));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Must receive the host activity's results so the purchase flow started in buyInApp can
		// complete and call PurchaseFinished.
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public int getRequestCode() {

		return mActivityCode;
	}

	@Override
	public void setDefaultBuyInAppCallback(InAppCallback callback) {
	}

	@Override
	public void consumeInApp(final String inAppId, final long opaque, final InAppCallback callback) {
		mMainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final OperationInfo operInfo = new OperationInfo(opaque, callback);
				try {
					mHelper.consumeAsync(inAppId, new ConsumeFinished(operInfo));
				} catch (Exception e) {
					e.printStackTrace();
					operInfo.doFail(e);
				}
			}
		});

	}

	/**
	 * Queries prices in chunks of at most MAX_SKU_LIST_SIZE and accumulates them into one
	 * JSON-style object. The first-pass instance opens the text with "{". When its list is
	 * exhausted, it starts a second instance on list_second, seeded with the text built so far.
	 * The instance that finishes last closes the brace and fires the callback.
	 */
	private class GetInventory implements IabHelper.QueryInventoryFinishedListener {

		private final List<String> data;
		private final OperationInfo info;
		private final StringBuffer result = new StringBuffer();
		/**
		 * Index of the next chunk's start in data. It advances by MAX_SKU_LIST_SIZE on each
		 * request.
		 */
		private int offset = 0;
		private boolean isFinal = false;
		/**
		 * Marks an instance created for list_second, so it closes the result instead of starting
		 * yet another pass.
		 */
		boolean second = false;

		public GetInventory(final List<String> pData, final OperationInfo pInfo) {
			
			data = pData;
			info = pInfo;
			result.append("{");
			Log("start");
		}

		public GetInventory(final List<String> pData, final OperationInfo pInfo, final StringBuffer res) {
			second = true;
			data = pData;
			info = pInfo;
			// Copies the accumulated text, which already starts with "{", so no new opening brace
			// is added.
			result.append(res);

		}

		public void performRequest() {
			Log("performRequest");
			// isFinal is set when at most one chunk remains. With 26 items, the first call sends
			// indices 0 to 19 (not final) and the next call sends 20 to 25 (final).
			isFinal = data.size() - offset <= MAX_SKU_LIST_SIZE;
			final List<String> list = isFinal ? data.subList(offset, data.size()) : data.subList(offset, offset + MAX_SKU_LIST_SIZE);
			offset += MAX_SKU_LIST_SIZE;
			mHelper.queryInventoryAsync(true, list, this);
		}

		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log("onQueryInventoryFinished " + result.getMessage());
			// A failed query ends the chain without calling the callback.
			if (result.isFailure()) {
				return;
			} else {

				final Iterator<String> iterator = inventory.getAllSkus().iterator();
				while (iterator.hasNext()) {
					final String sku = iterator.next();
					final SkuDetails skuDetails = inventory.getSkuDetails(sku);
					Log(" inventory " + sku);
					final String price = skuDetails.getPrice();
					// Keeps only SKUs that have a price containing a nonzero digit. The decimal
					// comma is turned into a dot, so "1,99 €" becomes "1.99 €".
					if (price != null && price.length() > 0 && validInApp(price)) {
						final String normalizePrice = price.replace(',', '.');
						// A length above 1 means at least one entry follows the opening "{", so a
						// separator is needed.
						if (this.result.length() > 1) {
							this.result.append(",");
						}
						this.result.append("\"" + sku + "\":\"" + normalizePrice + "\"");
					}
				}
				Log(" isFinal = " + isFinal);
				if (isFinal) {
					// Only the first-pass instance starts the list_second pass, and only when the
					// original list was split.
					if (!second  && list_second != null) {
						mMainActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									new GetInventory(list_second, new OperationInfo(info.mOpaque, info.mCallback), GetInventory.this.result).performRequest();
								} catch (Exception e) {
								}
							}
						});
						return;
					} else {
						// Produces text such as {"a":"0.99","b":"1.99"}, or {} when no SKU had a
						// valid price.
						this.result.append("}");
						final HashMap<String, Object> retval = new HashMap<String, Object>();
						retval.put("prices", this.result.toString());

						// Here result is the IabResult parameter, not the accumulated price text.
						Log.e(TAG, result.toString());

						this.info.doCallback(retval);
					}
				} else {
					// Not the last chunk, so the next slice is queried with this same listener.
					performRequest();
				}
			}
		}

		

	};

	/**
	 * Returns 1 only when the Base64 signature verifies as SHA1withRSA over the UTF-8 bytes of the
	 * data, using the Base64 X.509 public key. A null input or any exception gives 0.
	 */
	int check(String object, String mSignature) {
		if (object == null || mSignature == null || mPublicKey == null)
			return 0;
		try {
			final byte[] keyBytes = Base64.decode(mPublicKey, Base64.DEFAULT);
			final PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
			final Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(object.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(mSignature, Base64.DEFAULT)) ? 1 : 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	private class InventoryFinished implements IabHelper.QueryInventoryFinishedListener {

		private final OperationInfo info;

		public InventoryFinished(final OperationInfo details) {
			this.info = details;
		}

		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (result.isFailure()) {
				return;
			} else {
				// Includes only purchases whose signature verifies. The result has the form [ {
				// "name":"sku","receipt":"token" }, ... ], and an empty list yields "[  ]".
				final List<Purchase> purchases = inventory.getAllPurchases();
				String items = "";
				for (final Purchase purchase : purchases) {
					if (check(purchase.getOriginalJson(),
							purchase.getSignature()) == 1)
						items += (items.length() > 0 ? ", " : "") + "{ \"name\":\"" + purchase.getSku() + "\","
								+ "\"receipt\":\"" + purchase.getToken()
								+ "\" }";
				}
				items = "[ " + items + " ]";

				final HashMap<String, Object> retval = new HashMap<String, Object>();
				retval.put("items", items);

				Log.e(TAG, retval.toString());
				
				this.info.doCallback(retval);
			}
		}

	}
	private class PurchaseFinished implements IabHelper.OnIabPurchaseFinishedListener {

		private final OperationInfo info;

		public PurchaseFinished(final OperationInfo details) {
			this.info = details;
		}

		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			String errorMsg = "";
			boolean success = false;
			if (result.isFailure()) {

				// Maps failure codes to fixed error strings: response 7 becomes "already_owned",
				// and 1 or -1005 becomes "inapp_user_cancelled". Any other code passes the
				// helper's message through.
				if (result.getResponse() == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
					errorMsg = "already_owned";
				} else if (result.getResponse() == BILLING_RESPONSE_RESULT_USER_CANCELED
						|| result.getResponse() == -1005) {
					errorMsg = "inapp_user_cancelled";
				} else {
					errorMsg = result.getMessage();
				}

			} else {
				final String signature = purchase.getSignature();
				final String data = purchase.getOriginalJson();
				// A purchase the helper reports as successful still counts as failed unless its
				// signature verifies.
				success = check(data, signature) == 1;
				if (!success) {
					errorMsg = "license error";
				}
			}
			String receiptString = "";
			String inAppIdString = "";
			// inAppId is filled whenever a purchase object exists, even on failure. The receipt is
			// built as JSON with the keys "Data" and "Sig".
			if (purchase != null) {
				try {
					inAppIdString = purchase.getSku();
					final JSONObject receipt = new JSONObject();
					receipt.put("Data", purchase.getOriginalJson().toString());
					receipt.put("Sig", purchase.getSignature().toString());
					receiptString = receipt.toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			final HashMap<String, Object> retval = new HashMap<String, Object>();

			// The receipt is sent only for a verified purchase; otherwise it is an empty string.
			retval.put("receiptString",  success? receiptString : "");
			retval.put("success", success);
			retval.put("errorMsg", errorMsg);
			retval.put("inAppId", inAppIdString);

			Log.e(TAG, retval.toString());
			
			this.info.doCallback(retval);
		}
	}
	private class ConsumeFinished implements IabHelper.OnConsumeFinishedListener {

		private final OperationInfo info;

		public ConsumeFinished(final OperationInfo details) {
			info = details;
		}

		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			String errorMsg = "";
			// Starts from the helper's outcome, then the signature check below can override it.
			boolean success = result.isFailure() ? false : true;

			if (result.isFailure()) {
				errorMsg = result.getMessage();
			}

			// A failed signature check replaces any earlier error message with "license error".
			if (check(purchase.getOriginalJson(), purchase.getSignature()) != 1) {
				success = false;
				errorMsg = "license error";
			}

			final HashMap<String, Object> retval = new HashMap<String, Object>();
			retval.put("success", success);
			retval.put("errorMsg", errorMsg);
			Log.e(TAG, retval.toString());
			info.doCallback(retval);
		}
	}

	/**
	 * Pairs the caller's callback with its opaque value so every result map carries "opaque" back
	 * to the caller.
	 */
	private final class OperationInfo {
		public final InAppCallback mCallback;
		public final long mOpaque;

		public OperationInfo(final long opaque, final InAppCallback callback) {
			mOpaque = opaque;
			mCallback = callback;
		}

		/**
		 * Adds the "opaque" key to the given map before invoking the callback. Exceptions thrown
		 * by the callback are printed and not propagated.
		 */
		public void doCallback(final HashMap<String, Object> reval) {
			try {
				reval.put("opaque", mOpaque);
				mCallback.callback(reval);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Builds the error map directly: success=false, errorMsg from the exception, and opaque.
		 */
		public void doFail(Exception e) {
			try {
				final HashMap<String, Object> reval = new HashMap<String, Object>();
				reval.put("success", false);
				reval.put("errorMsg", e.getLocalizedMessage());
				reval.put("opaque", mOpaque);
				mCallback.callback(reval);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	public void setSplashCallback(InAppCallbackBool callback) {

	}

	private static final int OFX_HTTP_GET = 1;
	private static final int OFX_HTTP_POST = 2;
	@SuppressWarnings("unused")
	private static final int OFX_HTTP_HEAD = 4;
	@SuppressWarnings("unused")
	private static final int OFX_HTTP_PUT = 8;
	@SuppressWarnings("unused")
	private static final int OFX_HTTP_DELETE = 16;

	/**
	 * Performs a blocking request to the address and returns the response body, or "" on any
	 * failure. The switch tests the constant OFX_HTTP_GET, so the method is always GET. The
	 * connect timeout is 4000 ms.
	 */
	public static String httpSubmit(final String address) {
		HttpURLConnection urlConnection = null;

		String result = "";
		try {
			URL url = new URL(address);
			urlConnection = (HttpURLConnection) url.openConnection();
			String type = null;

			switch (OFX_HTTP_GET) {
			case OFX_HTTP_GET:
				type = "GET";
				break;
			case OFX_HTTP_POST:
				type = "POST";
				break;
			case OFX_HTTP_HEAD:
				type = "HEAD";
				break;
			}

			urlConnection.setRequestMethod(type);
			urlConnection.setConnectTimeout(4000);

			byte[] bytes = null;
			String body = "";
			try {

				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				InputStream s = urlConnection.getInputStream();
				int len = 0;
				// Copies the stream in 1024-byte blocks until read returns -1, which marks the end
				// of the stream.
				while ((len = (s.read(buffer))) != -1) {
					outputStream.write(buffer, 0, len);
				}
				outputStream.flush();
				outputStream.close();
				urlConnection.getInputStream().close();
				bytes = outputStream.toByteArray();
				body = outputStream.toString();
			} catch (SocketException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// bytes stays null if reading failed, so the body falls back to "".
			if (bytes == null)
				body = "";

			// The response code is only logged; the body is returned whatever the status.
			int serverResponseCode = urlConnection.getResponseCode();
			Log.e(TAG, "NETWORK: code is " + Integer.toString(serverResponseCode));
			result = body;
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (urlConnection != null)
			urlConnection.disconnect();

		return result;
	}

	/**
	 * Discards its argument, so the Log(...) trace calls in GetInventory produce no output.
	 */
	private static void Log(final String s) {
	}

	@Override
	public boolean hasExternalExitDialog() {
		return false;
	}

	@Override
	public void showExternalExitDialog(final Runnable positive, final Runnable negative) {
	}

	IabHelper mHelper;

	/**
	 * Set by retrievePriceList; read when the first GetInventory pass finishes.
	 */
	List<String> list_second;
	List<String> list_first;
	private final String mPublicKey;

	static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	@Override
	public void onDestroy() {
		// Marks billing unavailable and releases the helper. onCreate must run again before any
		// helper-based call.
		mAvailable = false;
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onNewIntent(Intent intent) {
	}

}
