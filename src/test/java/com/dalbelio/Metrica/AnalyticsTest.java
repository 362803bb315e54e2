/*
 * Checks that GameService builds two analytics systems from its settings and passes lifecycle,
 * design and purchase events on to them. Each test first resets the static fields that the
 * analytics classes record into, then starts the activity, so the assertions see only what that
 * test caused. The lifecycle test drives pause, stop and resume through Instrumentation and reads
 * the platform state after each call. The event tests compare the recorded event lists in call
 * order.
 */
package com.dalbelio.Metrica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.test.platform.app.InstrumentationRegistry;

import android.app.Instrumentation;

import com.cuebiq.cuebiqsdk.CuebiqSDK;
import com.dalbelio.doodleeverything.GameActivity;
import com.dalbelio.doodleeverything.GameService;
import com.dalbelio.doodleeverything.TestApp;
import com.gameanalytics.sdk.GAPlatform;
import com.gameanalytics.sdk.GameAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private GameActivity activity;
    private GameService service;

    @Before
    public void start() {
        GameAnalytics.userId = GameAnalytics.build = GameAnalytics.gameKey = GameAnalytics.secretKey = null;
        GameAnalytics.designEvents.clear();
        GameAnalytics.businessEvents.clear();
        CuebiqSDK.customEvents.clear();
        GAPlatform.state = null;
        // The reset has to come before started(), because startup itself records the keys, user id
        // and build that the first test asserts.
        activity = TestApp.started();
        service = GameService.getInstance();
    }

    @Test
    public void serviceCreatesBothFromSettingsAndLifecycleReachesThem() {
        // mAnalyticsSystem is keyed by the GameService constants, one entry per system.
        assertTrue(GameService.mAnalyticsSystem.get(GameService.GAMEANALYTICS) instanceof GameAnalyticsImpl);
        assertTrue(GameService.mAnalyticsSystem.get(GameService.CUEBIQ) instanceof CuebiqImpl);
        assertEquals("local-game-key", GameAnalytics.gameKey);
        assertEquals("local-secret-key", GameAnalytics.secretKey);
        assertEquals(service.getUDID(), GameAnalytics.userId);
        assertEquals("2.3.44", GameAnalytics.build);
        assertSame(activity, CuebiqSDK.enabledFor);

        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Each lifecycle call is checked at once, since the state field keeps only the latest
        // value.
        instrumentation.callActivityOnPause(activity);
        assertEquals("paused", GAPlatform.state);
        instrumentation.callActivityOnStop(activity);
        assertEquals("stopped", GAPlatform.state);
        instrumentation.callActivityOnResume(activity);
        assertEquals("resumed", GAPlatform.state);
        assertSame(activity, GAPlatform.activity);
    }

    @Test
    public void extendEventSendsDesignAndCustomEvents() {
        service.extendEvent("Start", "menu");
        // From the assertions, "Start","menu" becomes "DalbeLio:Start:menu", and an empty second
        // part falls back to "Events:Win". An empty name sends nothing to either system. Custom
        // events pad the two parts to five entries with empty strings.
        service.extendEvent("Win", "");
        service.extendEvent("", "menu");
        assertEquals(Arrays.asList("DalbeLio:Start:menu", "DalbeLio:Events:Win"), GameAnalytics.designEvents);
        assertEquals(Arrays.asList(Arrays.asList("Start", "menu", "", "", ""), Arrays.asList("Win", "", "", "", "")),
                CuebiqSDK.customEvents);
    }

    @Test
    public void eventBuyInAppSendsPriceInCentsAndProductId() {
        String data = "{\"productId\":\"com.game.mana3000\"}";
        // The receipt's Data field holds the product JSON as a quoted string. productId is taken
        // from it, Data and Sig pass through, and 9.99 becomes 999 cents with currency "USD".
        service.eventBuyInApp("Mana3000", "$", 9.99f, "{\"Data\":" + org.json.JSONObject.quote(data) + ",\"Sig\":\"s1\"}");
        // no receipt: the lowercased name stays; a name not in the price table costs 0
        service.eventBuyInApp("Gift", "$", 1f, "");
        List<List<Object>> business = GameAnalytics.businessEvents;
        assertEquals(Arrays.<Object>asList("USD", 999, "InApp", "com.game.mana3000", "shop_money", data, "google_play", "s1"),
                business.get(0));
        // With no receipt, both the receipt data and the signature slots are null.
        assertEquals(Arrays.<Object>asList("USD", 0, "InApp", "gift", "shop_money", null, "google_play", null),
                business.get(1));
        assertEquals(Arrays.asList(Arrays.asList("InApp", "com.game.mana3000", "price - 999", "", ""),
                Arrays.asList("InApp", "gift", "price - 0", "", "")), CuebiqSDK.customEvents);
    }
}
