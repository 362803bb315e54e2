/*
 * Exercises in-app purchases through GameService and InAppImpl against a Play billing service
 * bound by Robolectric, plus the license check. setUp binds the billing intent and keeps the
 * PlayBillingService binder, used to seed products and purchases. It also makes a fresh RSA key
 * pair for signing purchase data and clears the engine calls made during start-up. Calls through
 * GameService check signatures with the app's built-in key, under which the test's signatures
 * never verify. Verified paths therefore go through an InAppImpl built with the test's public key,
 * whose results a recorder callback collects. Engine calls are read back as lists of "name args"
 * strings.
 */
package com.dalbelio.doodleeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.PlayBillingService;
import com.dalbelio.inappimpl.InAppImpl;
import com.dalbelio.inappsystem.InAppCallback;
import com.dalbelio.openframeworks.OFAndroidApp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** In-app purchases through Google Play's billing service (the unpaid stand-in) and licensing. */
@RunWith(RobolectricTestRunner.class)
public class InAppTest {
    /**
     * Bind intent of the Play billing service, limited to the Play Store package. One test reuses
     * it to make binding yield no service.
     */
    private static final Intent BILLING = new Intent("com.android.vending.billing.InAppBillingService.BIND")
            .setPackage("com.android.vending");
    /**
     * Request code under which the payment screen reports back. ownKeyInApp and the
     * onActivityResult calls use the same value.
     */
    private static final int REQUEST = 10002;

    private GameActivity activity;
    private GameService service;
    private PlayBillingService store;
    private KeyPair keys;

    @Before
    public void setUp() throws Exception {
        activity = TestApp.started();
        service = GameService.getInstance();
        // A one-element array lets the anonymous connection hand the binder out. Idling the main
        // looper delivers onServiceConnected before the array is read.
        final IBinder[] bound = new IBinder[1];
        TestApp.app().bindService(BILLING, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound[0] = binder;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        store = (PlayBillingService) bound[0];
        // gems is priced with a decimal comma; the price list reports it with a dot.
        store.addProduct("gems", "1,99");
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A new key pair in each test; signatures from sign() verify only under its public key.
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        // Drops the calls made while starting, so each test sees only its own.
        TestApp.clearEngine();
    }

    @Test
    public void setupWithThePlayStoreEnablesInApp() {
        assertTrue(service.hasInAppSupport());
        assertTrue(service.isInAppEnabled());
        assertTrue(service.hasNonConsumableInApps());
    }

    @Test
    public void withoutABillingServiceInAppStaysDisabledAndCallsGetNoCallback() {
        // Binding now yields no service, so the rebuilt in-app system cannot connect. Support is
        // still reported but not enabled, and none of the four requests calls the engine back.
        shadowOf(TestApp.app()).setComponentNameAndServiceForBindServiceForIntent(BILLING, null, null);
        service.createInternalInAppSystem();
        TestApp.engine();
        assertTrue(service.hasInAppSupport());
        assertFalse(service.isInAppEnabled());
        service.retrievePriceList("gems", 1);
        service.retrievePurchases(2);
        service.buyInApp("gems", 3);
        service.consumeInApp("gems", 4);
        assertEquals(new ArrayList<String>(), TestApp.engine());
    }

    @Test
    public void priceListLeavesOutFreeItemsAndWritesCommasAsDots() {
        // gift at 0,00 is left out. Commas become dots, so 1,99 is reported as 1.99.
        store.addProduct("coins", "2.49");
        store.addProduct("gift", "0,00");
        service.retrievePriceList("gems,coins,gift", 7);
        assertEquals(list("retrievePriceListCallback {\"gems\":\"1.99\",\"coins\":\"2.49\"} 7"), TestApp.engine());
    }

    @Test
    public void priceListOfManySkusIsQueriedInPagesAndJoined() throws Exception {
        StringBuilder skus = new StringBuilder();
        // 45 skus must come back in one callback holding every price, even though they are queried
        // in pages.
        for (int i = 0; i < 45; i++) {
            store.addProduct("sku" + i, i + ".99");
            skus.append(i == 0 ? "" : ",").append("sku").append(i);
        }
        service.retrievePriceList(skus.toString(), 8);
        List<String> calls = TestApp.engine();
        assertEquals(1, calls.size());
        // The call splits into its name, the prices JSON, and the request id.
        String[] call = calls.get(0).split(" ");
        assertEquals("8", call[2]);
        JSONObject prices = new JSONObject(call[1]);
        assertEquals(45, prices.length());
        for (int i = 0; i < 45; i++) {
            assertEquals(i + ".99", prices.getString("sku" + i));
        }
    }

    @Test
    public void purchasesListOnlyThoseWhoseSignatureVerifies() throws Exception {
        // Only the gems purchase carries a matching signature, and the app's key verifies neither,
        // so the list is empty. With the test's key, only gems is listed, with its purchase token
        // as receipt.
        store.addPurchase(data("gems"), sign(data("gems")));
        store.addPurchase(data("coins"), sign(data("gift"))); // a signature over other data
        service.retrievePurchases(5);
        assertEquals(list("retrievePurchasesCallback [  ] 5"), TestApp.engine());

        final List<HashMap<String, Object>> results = new ArrayList<HashMap<String, Object>>();
        ownKeyInApp().retrievePurchases(6, recorder(results));
        TestApp.engine();
        assertEquals("[ { \"name\":\"gems\",\"receipt\":\"token-gems\" } ]", results.get(0).get("items"));
    }

    @Test
    public void buyEndsUnpaidAlreadyOwnedOrWithALicenseError() throws Exception {
        // The payment screen hands back an unpaid result, so the buy ends with
        // inapp_user_cancelled.
        service.buyInApp("gems", 3);
        answerPaymentScreen();
        assertEquals(list("buyInAppCallback 3  false inapp_user_cancelled "), TestApp.engine());
        TestApp.clearEngine();

        // Paid, as only a test may say: the app's own key verifies no signature.
        service.buyInApp("gems", 4);
        // A paid result signed with the test's key reports a license error.
        activity.onActivityResult(REQUEST, Activity.RESULT_OK, paid("gems"));
        assertEquals(list("buyInAppCallback 4  false license error "), TestApp.engine());
        TestApp.clearEngine();

        // With gems already among the purchases, the buy ends with already_owned.
        store.addPurchase(data("gems"), sign(data("gems")));
        service.buyInApp("gems", 5);
        assertEquals(list("buyInAppCallback 5  false already_owned "), TestApp.engine());
    }

    @Test
    public void verifiedPurchaseSucceedsWithItsReceipt() throws Exception {
        final List<HashMap<String, Object>> results = new ArrayList<HashMap<String, Object>>();
        InAppImpl inApp = ownKeyInApp();
        inApp.buyInApp("gems", 9, recorder(results));
        TestApp.engine();
        // handleActivityResult returns true for its own request code. The result carries success,
        // the sku, the request id as a long, and a JSON receipt holding the purchase Data and its
        // Sig.
        assertTrue(inApp.handleActivityResult(REQUEST, Activity.RESULT_OK, paid("gems")));
        HashMap<String, Object> result = results.get(0);
        assertEquals(true, result.get("success"));
        assertEquals("gems", result.get("inAppId"));
        assertEquals(9L, result.get("opaque"));
        JSONObject receipt = new JSONObject((String) result.get("receiptString"));
        assertEquals(data("gems"), receipt.getString("Data"));
        assertEquals(sign(data("gems")), receipt.getString("Sig"));
    }

    @Test
    public void consumeSucceedsOnceForAnOwnedVerifiedItem() throws Exception {
        // With nothing owned and the app's key, consume ends with a license error.
        service.consumeInApp("gems", 9);
        assertEquals(list("consumeInAppCallback 9 false license error"), TestApp.engine());

        store.addPurchase(data("gems"), sign(data("gems")));
        final List<HashMap<String, Object>> results = new ArrayList<HashMap<String, Object>>();
        InAppImpl inApp = ownKeyInApp();
        // Consuming the same item twice: the first succeeds with an empty errorMsg, and the second
        // fails.
        inApp.consumeInApp("gems", 10, recorder(results));
        inApp.consumeInApp("gems", 11, recorder(results));
        TestApp.engine();
        assertEquals(true, results.get(0).get("success"));
        assertEquals("", results.get(0).get("errorMsg"));
        assertEquals(false, results.get(1).get("success"));
    }

    @Test
    public void withTheStoreGoneBuyAndConsumeFailForTheirRequestAndBuyingManaDoesNotCrash() {
        // The Play Store's billing service goes away, as when the store app is updated.
        ComponentName store = new ComponentName("com.android.vending", PlayBillingService.class.getName());
        // Each bound connection is told the billing service disconnected.
        for (ServiceConnection connection : shadowOf(TestApp.app()).getBoundServiceConnections()) {
            connection.onServiceDisconnected(store);
        }
        service.buyInApp("gems", 3);
        service.consumeInApp("gems", 4);
        List<String> calls = TestApp.engine();
        // Sorting fixes the order of the two callbacks for the checks. The buy callback has null
        // in its second field.
        Collections.sort(calls);
        assertEquals(2, calls.size());
        assertTrue(calls.get(0), calls.get(0).startsWith("buyInAppCallback 3 null false "));
        assertTrue(calls.get(1), calls.get(1).startsWith("consumeInAppCallback 4 false "));

        // From the engine's thread, as on a device, where an undeclared screen can't be started.
        shadowOf(TestApp.app()).checkActivities(true);
        // The test passes if buying mana from the engine's thread lets no exception escape while
        // the engine calls are read twice.
        OFAndroidApp.invokeOnCommonThread(() -> service.buyManaExternalInAppSystem(5));
        TestApp.engine();
        TestApp.engine();
    }

    @Test
    public void licenceIsRefused() {
        // The license check answers false to the engine.
        service.checkLicensing();
        assertEquals(list("checkLicensingCallback false"), TestApp.engine());
    }

    /**
     * One-element list to compare with the engine's recorded calls.
     */
    private static List<String> list(String call) {
        List<String> calls = new ArrayList<String>();
        calls.add(call);
        return calls;
    }

    /** The in-app system built with the test's own key, set up with the device's Play Store. */
    private InAppImpl ownKeyInApp() {
        // The public key is X.509-encoded and then Base64 without line breaks. onCreate sets up
        // billing, and the enabled check confirms the connection before use.
        InAppImpl inApp = new InAppImpl(activity, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP), REQUEST);
        inApp.onCreate();
        TestApp.engine();
        assertTrue(inApp.isInAppEnabled());
        return inApp;
    }

    /**
     * Collects each callback's argument map in order of arrival.
     */
    private static InAppCallback recorder(final List<HashMap<String, Object>> results) {
        return new InAppCallback() {
            @Override
            public void callback(HashMap<String, Object> args) {
                results.add(args);
            }
        };
    }

    private static String data(String sku) {
        // Purchase JSON whose purchaseToken is "token-" plus the sku. For gems that gives
        // token-gems, which the purchase list returns as receipt.
        return "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku + "\"}";
    }

    private String sign(String data) throws Exception {
        // SHA1withRSA signatures are deterministic, so signing the same data again gives a string
        // equal to the Sig in the receipt.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes("UTF-8"));
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    /** What a payment screen hands back for a paid item, signed with the test's key. */
    private Intent paid(String sku) throws Exception {
        // RESPONSE_CODE 0 is a successful payment; the data and signature extras are what get
        // verified.
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data(sku))
                .putExtra("INAPP_DATA_SIGNATURE", sign(data(sku)));
    }

    /** Runs the payment screen that the buy opened and hands its result back, as the device does. */
    private void answerPaymentScreen() {
        // The buy launched an IntentSender, whose saved intent is run as a real PaymentScreen
        // activity. That screen's result code and intent are fed back under the original request
        // code.
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        Intent screen = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        Activity shown = Robolectric.buildActivity(PlayBillingService.PaymentScreen.class, screen).create().get();
        shadowOf(activity).callOnActivityResult(request.requestCode, shadowOf(shown).getResultCode(),
                shadowOf(shown).getResultIntent());
    }
}
