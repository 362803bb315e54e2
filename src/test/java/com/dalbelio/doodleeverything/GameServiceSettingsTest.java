/*
 * Checks how the GameService singleton answers the engine's questions. These cover stored
 * settings, resources, build and device facts, the device id, SIM country, the Wi-Fi access point,
 * and whether memory should be flushed. Each test first shapes the Robolectric environment: build
 * fields, screen qualifiers, secure settings, telephony, Wi-Fi or ActivityManager memory info.
 * Only then does it start the activity, so those values are in place when GameService reads them.
 * The udid, access point and memory tests change the environment afterwards, to see which answers
 * are kept and which are read again.
 */
package com.dalbelio.doodleeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWifiInfo;

/** Settings, device facts and memory as the engine asks GameService for them. */
@RunWith(RobolectricTestRunner.class)
public class GameServiceSettingsTest {

    @Test
    public void settingsAndFacts() {
        // Build fields are set before start. The device description is built as brand, product,
        // then model in parentheses: "Acme p1 (M1)".
        ShadowBuild.setBrand("Acme");
        ShadowBuild.setProduct("p1");
        ShadowBuild.setModel("M1");
        TestApp.started();
        GameService s = GameService.getInstance();

        // An unset key reads back as null, not as an empty string. After a set, the stored text
        // comes back.
        assertNull(s.getSharedPreferences("level"));
        s.setSharedPreferences("level", "5");
        assertEquals("5", s.getSharedPreferences("level"));
        // Missing resource keys fall back to an empty string or false instead of throwing.
        assertEquals("google", s.getResourceString("store_id"));
        assertEquals("", s.getResourceString("no_such_key"));
        assertTrue(s.getResourceBoolean("can_send_mail"));
        assertFalse(s.getResourceBoolean("no_such_key"));
        assertEquals("free", s.getVersionType());
        s.setVersionType("full");
        assertEquals("full", s.getVersionType());

        assertEquals("puzzle", s.getGameID());
        assertEquals("dc", s.getShortGameID());
        assertEquals("GOOGLE", s.getStore());
        assertEquals("PHONE", s.getPlatform());
        assertEquals("2.3.44", s.getVersion());
        assertEquals("com.dalbelio.doodlecreatures_free", s.getPackage());
        assertEquals("Acme p1 (M1)", s.getDeviceDesc());
        assertEquals("US", s.getRegion());
        // The locale list is space-separated and upper-case. Only its first entry and an inner "
        // DE " entry are checked.
        String locales = s.getSystemLocalizationList();
        assertTrue(locales, locales.startsWith("EN ") && locales.contains(" DE "));
        assertEquals("Puzzle Game", s.getAppName());
        assertFalse(s.isTablet());
    }

    @Test
    public void aLargeScreenIsATablet() {
        // The extra-large qualifier is applied before start. The default screen in the first test
        // counts as not a tablet.
        RuntimeEnvironment.setQualifiers("+xlarge");
        TestApp.started();
        assertTrue(GameService.getInstance().isTablet());
    }

    @Test
    public void udidIsComputedOnceThenKept() {
        Context app = TestApp.app();
        // ANDROID_ID is set before the first getUDID call. The result must be 20 to 32 lower-case
        // hex digits.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
        TestApp.started();
        GameService s = GameService.getInstance();
        String udid = s.getUDID();
        assertTrue(udid, udid.matches("[0-9a-f]{20,32}"));

        // A new ANDROID_ID does not change the answer, so the id is kept rather than recomputed.
        // Clearing the SETTINGS preferences makes a different one, which shows that it is stored
        // there.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "b2");
        assertEquals(udid, s.getUDID());
        app.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).edit().clear().commit();
        assertNotEquals(udid, s.getUDID());
    }

    @Test
    public void countryAndAccessPoint() {
        Context app = TestApp.app();
        // A SIM country of DE comes back lower-case as "de".
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("DE");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setBSSID("AA:BB:CC:00:11:22");
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi enabled, the BSSID is reported lower-cased. Once Wi-Fi is turned off, the
        // answer is an empty string.
        wifiManager.setWifiEnabled(true);
        shadowOf(wifiManager).setConnectionInfo(wifi);
        TestApp.started();
        GameService s = GameService.getInstance();

        assertEquals("de", s.getCountry());
        assertEquals("aa:bb:cc:00:11:22", s.getCurrentConnectBSSID());
        wifiManager.setWifiEnabled(false);
        assertEquals("", s.getCurrentConnectBSSID());
    }

    @Test
    public void flushMemoryAfterTrimOrWhenFreeMemoryIsLow() {
        GameActivity activity = TestApp.started();
        GameService s = GameService.getInstance();
        // With 512 MB free, no low-memory flag and no trim event, no flush is asked for. The
        // argument is 0 throughout.
        freeMemory(activity, 512, false);
        assertFalse(s.isFlushMemory(0));
        // A moderate trim level does not ask for a flush. The low and critical levels each make
        // the next isFlushMemory call true exactly once, after which it is false again.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE);
        assertFalse(s.isFlushMemory(0));
        for (int level : new int[]{ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW, ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL}) {
            activity.onTrimMemory(level);
            assertTrue(s.isFlushMemory(0));
            assertFalse(s.isFlushMemory(0));
        }
        // Free memory alone can ask for a flush: 63 MB counts as low while 512 MB does not. The
        // lowMemory flag asks for one even at 512 MB.
        freeMemory(activity, 63, false);
        assertTrue(s.isFlushMemory(0));
        freeMemory(activity, 512, true);
        assertTrue(s.isFlushMemory(0));
    }

    private static void freeMemory(Context context, long megabytes, boolean low) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Shifting by 20 turns megabytes into bytes: 63 << 20 is 66060288.
        memory.availMem = megabytes << 20;
        memory.lowMemory = low;
        shadowOf(context.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
    }
}
