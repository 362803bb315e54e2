/*
 * Checks the network-facing answers that the GameService singleton gives the engine. Connection
 * state is read from a shadowed ConnectivityManager. An HTTP request makes a full round trip
 * against a local JDK HttpServer. Links and store pages become started intents, and mail goes
 * through a chooser. Each test starts the activity with TestApp.started() and only then takes
 * GameService.getInstance(). Robolectric records every started intent, and the tests pop them one
 * at a time with getNextStartedActivity.
 */
package com.dalbelio.doodleeverything;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.Base64;

/** Network, links and mail as the engine asks GameService for them. */
@RunWith(RobolectricTestRunner.class)
public class GameServiceNetTest {
    /**
     * Store details page for the app's package. rateGame, getUniverseStoreLink and
     * getFullMarketLink all answer with this same string.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.dalbelio.doodlecreatures_free";

    @Test
    public void connectionChecks() {
        GameActivity activity = TestApp.started();
        GameService s = GameService.getInstance();
        ShadowConnectivityManager cm = shadowOf(activity.getSystemService(ConnectivityManager.class));
        // Each pass makes one network type the active one. The all-connections check is true for
        // both types, while the Wi-Fi and mobile checks each hold only for their own type.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                    true, NetworkInfo.State.CONNECTED));
            assertTrue(s.allInternetConnectionIsAvailable());
            assertEquals(type == ConnectivityManager.TYPE_WIFI, s.wifiInternetConnectionIsAvailable());
            assertEquals(type == ConnectivityManager.TYPE_MOBILE, s.mobileInternetConnectionIsAvailable());
        }
        // With no active network, all three checks must be false.
        cm.setActiveNetworkInfo(null);
        assertFalse(s.allInternetConnectionIsAvailable() || s.wifiInternetConnectionIsAvailable()
                || s.mobileInternetConnectionIsAvailable());
    }

    @Test
    public void httpRequestGoesToTheServerAndComesBack() throws Exception {
        // Port 0 lets the system pick a free port. The request later reads the real port back
        // through getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Reads the request body byte by byte until -1, so the echo below holds the body as
            // text.
            for (int b; (b = exchange.getRequestBody().read()) != -1; ) body.write(b);
            // The answer echoes method, URI, the X-Test header and the body, joined by spaces, so
            // one string comparison proves every part of the request arrived. The request below
            // comes back as "POST /score?id=1 t1 hello".
            byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("X-Test") + " " + body).getBytes("UTF-8");
            // A status other than 200 lets the test see that the result's code field carries the
            // server's status.
            exchange.sendResponseHeaders(201, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        try {
            TestApp.started();
            GameService s = GameService.getInstance();
            // The request is JSON. Method 2 arrives as POST, per the echo. Protocol and host are
            // joined in front of the url. Headers are a nested object, and the body is Base64.
            JSONObject request = new JSONObject().put("method", 2).put("protocol", "http://")
                    .put("host", "localhost:" + server.getAddress().getPort()).put("url", "/score?id=1")
                    .put("headers", new JSONObject().put("X-Test", "t1"))
                    .put("body", Base64.getEncoder().encodeToString("hello".getBytes("UTF-8")));
            // The reply is JSON too, with the status in code and the response body Base64-encoded
            // in body.
            JSONObject result = new JSONObject(s.httpSubmitRequest(request.toString()));
            assertEquals(201, result.getInt("code"));
            assertEquals("POST /score?id=1 t1 hello", new String(Base64.getDecoder().decode(result.getString("body")), "UTF-8"));

            // Input that is not JSON gives an empty string, not an exception.
            assertEquals("", s.httpSubmitRequest("not json"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails; a delay of 0 stops
            // at once.
            server.stop(0);
        }
    }

    @Test
    public void linksOpenAsIntents() {
        ShadowActivity activity = shadowOf(TestApp.started());
        GameService s = GameService.getInstance();

        // A plain URL becomes an ACTION_VIEW intent whose data is that URL.
        s.openBrowserWithUrl("https://example.org/news");
        Intent view = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/news", view.getDataString());

        // A JSON argument with a store key and an ean opens a store details action instead of a
        // browser. The ean travels as the product_details_ean extra.
        s.openBrowserWithUrl("{\"store\":\"nook\",\"ean\":\"2940\"}");
        Intent nook = activity.getNextStartedActivity();
        assertEquals("com.bn.sdk.shop.details", nook.getAction());
        assertEquals("2940", nook.getStringExtra("product_details_ean"));
        // openLink also takes the key=value form and returns true when it starts something. An
        // empty link starts nothing and returns false.
        assertTrue(s.openLink("NOOK_EAN=77"));
        assertEquals("77", activity.getNextStartedActivity().getStringExtra("product_details_ean"));
        assertFalse(s.openLink(""));
        assertNull(activity.getNextStartedActivity());

        // rateGame opens the web store page, while getReviewUrl gives the market: scheme form for
        // the same package.
        s.rateGame();
        assertEquals(STORE_PAGE, activity.getNextStartedActivity().getDataString());
        assertEquals(STORE_PAGE, s.getUniverseStoreLink());
        assertEquals(STORE_PAGE, s.getFullMarketLink());
        assertEquals("market://details?id=com.dalbelio.doodlecreatures_free", s.getReviewUrl());
        // Robolectric registers the app's own package with the package manager, so that id is
        // found and an unknown id is not.
        assertTrue(s.isAppInstalled("com.dalbelio.doodlecreatures_free"));
        assertFalse(s.isAppInstalled("com.example.absent"));
    }

    @Test
    public void mailGoesThroughAChooser() {
        ShadowActivity activity = shadowOf(TestApp.started());
        GameService s = GameService.getInstance();
        assertTrue(s.isCanSendMail());

        // sendMail wraps an ACTION_SEND intent in a chooser, and the inner intent is read back
        // from EXTRA_INTENT.
        s.sendMail("help@example.org", "Hi", "Text");
        Intent chooser = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The rfc822 type aims the send at mail handlers. Recipients travel as a one-element array
        // in EXTRA_EMAIL.
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"help@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Text", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
