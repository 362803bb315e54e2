/*
 * Checks how ServiceUtils reads and writes SDK state across every installed package that declares
 * the Presage service and provider. install registers both in Robolectric's package manager,
 * starts a PresageProvider at authority <package>.presage, and seeds that package's build and API
 * key. put and get then talk to any package's provider through the content resolver. With those
 * helpers the tests check which service is picked, the order of keys and versions, and what the
 * profig, aaid and cache calls write or clear in each package's provider and in shared
 * preferences.
 */
package io.presage.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ProviderInfo;
import android.database.Cursor;

import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import io.presage.model.profig.Profig;
import io.presage.provider.PresageProvider;
import io.presage.provider.PresageProvider.Table;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final String me = context.getPackageName();

    /** A package that declares the Presage service and provider; its SDK has written its build, version and key. */
    private void install(String pkg, String build, String apiKey) {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        ComponentName service = new ComponentName(pkg, "io.presage.PresageService");
        pm.addServiceIfNotPresent(service);
        // The service gets the PIVOT intent filter, which is how the package shows up when Presage
        // services are looked up.
        pm.addIntentFilterForService(service, new IntentFilter("io.presage.PresageService.PIVOT"));
        ProviderInfo provider = new ProviderInfo();
        provider.packageName = pkg;
        provider.name = PresageProvider.class.getName();
        provider.authority = pkg + ".presage";
        pm.addOrUpdateProvider(provider);
        Robolectric.buildContentProvider(PresageProvider.class).create(provider);
        // The SDK version is written as the build with a v in front, so getSdkVersions can be
        // checked against install's arguments.
        put(pkg, Table.SDK_BUILD, "sdkbuild", build, "sdkversion", "v" + build);
        put(pkg, Table.APIKEY, "package", pkg, "apikey", apiKey);
    }

    /**
     * Takes column/value pairs in flat order, so pairs must hold an even count. An odd count would
     * index past the end.
     */
    private void put(String pkg, Table table, String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        context.getContentResolver().update(PresageProvider.getUri(table, pkg + ".presage"), values, null, null);
    }

    private String get(String pkg, Table table) {
        Cursor cursor = context.getContentResolver().query(PresageProvider.getUri(table, pkg + ".presage"), null, null, null, null);
        // Reads column v of the last row, and gives null when the table has no rows.
        String value = cursor.moveToLast() ? cursor.getString(cursor.getColumnIndex("v")) : null;
        cursor.close();
        return value;
    }

    @Test
    public void bestServiceIsTheHighestOptedInBuildWithAValidKey() {
        install("com.a.game", "150", "22");
        install("com.b.game", "250", "33");
        install("com.c.game", "300", "abc");
        install("com.d.game", "90", "44");
        // com.c.game has the highest build, but its key abc is passed over. com.b.game, at 250,
        // wins.
        assertEquals("com.b.game", ServiceUtils.findBestService(context).packageName);

        put("com.a.game", Table.DATA_OPTIN_ABOVE_V_2_1, "k", "data_optin_v21", "v", "1");
        put("com.c.game", Table.DATA_OPTIN_ABOVE_V_2_1, "k", "data_optin_v21", "v", "1");
        put("com.d.game", Table.DATA_OPTIN_ABOVE_V_2_1, "k", "data_optin_v21", "v", "1");
        // Once packages have opted in, the pick is limited to them. c still loses on its key and d
        // has the lower build, so com.a.game wins over the higher but not opted-in com.b.game.
        assertEquals("com.a.game", ServiceUtils.findBestService(context).packageName);
    }

    @Test
    public void apiKeysAndSdkVersionsPutThisPackageFirst() {
        install("com.a.game", "150", "22");
        install(me, "200", "11");
        put(me, Table.APIKEY, "package", "com.a.game", "apikey", "22");

        // This package's key and version come first even though it was installed after com.a.game.
        assertArrayEquals(new String[] {"11", "22"}, ServiceUtils.getApiKeys(context));
        assertArrayEquals(new String[] {"v200", "v150"}, ServiceUtils.getSdkVersions(context));
    }

    @Test
    public void aaidAndProfigAreWrittenToEveryPackageAndCleared() throws Exception {
        install("com.a.game", "150", "22");
        install(me, "200", "11");
        String json = "[{\"apiKey\":\"11\",\"dataOptin\":true,\"ads\":{\"timeout\":2.5},\"optins\":[\"ads\"]},"
                + "{\"apiKey\":\"22\",\"dataOptin\":false,\"optins\":[\"launch\"]}]";
        List<Profig> profigs = new Moshi.Builder().build().<List<Profig>>adapter(
                Types.newParameterizedType(List.class, Profig.class)).fromJson(json);

        ServiceUtils.saveAaid(context, "aaid-1");
        ServiceUtils.updateProfig(context, profigs, json);
        for (String pkg : new String[] {me, "com.a.game"}) {
            assertEquals("aaid-1", get(pkg, Table.AAID));
            assertEquals(json, get(pkg, Table.PROFIG_JSON));
        }
        // Values are matched to each package by API key. This package (key 11) opted into ads with
        // a 2.5 timeout, so launch is 0.
        assertEquals("1", get(me, Table.ADS_OPTIN));
        assertEquals("0", get(me, Table.LAUNCH_OPTIN));
        assertEquals("2.5", get(me, Table.ADS_TIMEOUT));
        assertEquals("0", get("com.a.game", Table.DATA_OPTIN_ABOVE_V_2_1));
        assertEquals("1", get("com.a.game", Table.LAUNCH_OPTIN));
        // com.a.game's profig has no ads block, so no timeout row is written.
        assertNull(get("com.a.game", Table.ADS_TIMEOUT));
        assertTrue(ServiceUtils.isProfigSaved(context));

        SharedPreferences prefs = context.getSharedPreferences("presage", Context.MODE_PRIVATE);
        // CS1 and timing_ad are written next to an unrelated key, to check that clearCache removes
        // only its own preferences.
        prefs.edit().putString("CS1", "x").putLong("timing_ad", 5).putString("keep", "y").commit();
        ServiceUtils.clearCache(context);
        assertFalse(ServiceUtils.isProfigSaved(context));
        assertNull(get("com.a.game", Table.MY_PROFIG_APIKEY));
        // clearCache drops the profig but keeps the saved aaid in other packages.
        assertEquals("aaid-1", get("com.a.game", Table.AAID));
        assertEquals("[keep]", prefs.getAll().keySet().toString());
    }
}
