/*
 * Drives the debug ads screen end to end. Ads are started through AdsTest.startAds.
 * GameService.showDebugAd then starts TestAdsActivity, and the test builds the screen from the
 * intent recorded on GameActivity. Each library picked in the screen's spinner recolours the
 * action buttons. Button presses are checked against the engine log, the library's ad points, a
 * toast and the banner placeholder in GameActivity. The test ends by checking how Back is handled
 * while the network's own test screen is open.
 */
package com.dalbelio.doodleeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The debug ads screen that GameService.showDebugAd opens. */
@RunWith(RobolectricTestRunner.class)
public class TestAdsActivityTest {
    /**
     * After a library is chosen, each button is expected to show one of these two background
     * colours.
     */
    static final int GREEN = Color.parseColor("#8bcf98"), RED = Color.parseColor("#dc887e");

    /**
     * Set once the activity is built in the test; every helper below reads its views from it.
     */
    TestAdsActivity screen;

    /**
     * First checks that the spinner lists exactly AdsTest.ALL_LIBS in that order, so a library
     * added or moved there fails here.
     */
    void select(String lib) {
        Spinner spinner = screen.findViewById(R.id.SelectADS);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) items.add((String) spinner.getItemAtPosition(i));
        assertEquals(Arrays.asList(AdsTest.ALL_LIBS.split(" ")), items);
        spinner.setSelection(items.indexOf(lib), false);   // as a user picks it: heard once
        // Idles the main looper for three seconds, so delayed work started by the selection runs
        // before the buttons are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    int colour(int button) {
        // Every button background must be a plain ColorDrawable; any other drawable makes this
        // cast throw.
        return ((ColorDrawable) screen.findViewById(button).getBackground()).getColor();
    }

    void press(int button) {
        screen.findViewById(button).performClick();
    }

    @Test
    public void listsTheLibrariesColoursTheButtonsAndRunsTheAds() {
        // Only presage and heyzap are passed here. The spinner still lists every library in
        // ALL_LIBS, which is why ironsrc can be selected below.
        GameService gs = AdsTest.startAds("presage heyzap", "0.75 0.25", 4);
        gs.showDebugAd();
        // The debug screen is started from GameActivity, so its intent is taken from that
        // activity's shadow and used to build the screen.
        Intent intent = shadowOf(GameActivity.getInstance()).getNextStartedActivity();
        screen = Robolectric.buildActivity(TestAdsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // the first library's first look

        select("ironsrc");
        assertEquals(Arrays.asList(RED, RED, GREEN, RED, RED), Arrays.asList(colour(R.id.showVideo),
                colour(R.id.showInterstitial), colour(R.id.showOffer), colour(R.id.visibleBanner), colour(R.id.showDebug)));
        // Clearing the log first leaves only what the next press sends.
        TestApp.clearEngine();
        press(R.id.showOffer);
        // The offer button sends exactly one call to the engine: a bonus check naming the selected
        // library.
        assertEquals(Arrays.asList("forceCheckBonusCallback ironsrc"), TestApp.engine());
        press(R.id.getPoint);
        // getPoint reports one point in a toast. spendPoint then brings ironsrc's count back to
        // zero.
        assertEquals("point ret:1", ShadowToast.getTextOfLatestToast());
        press(R.id.spendPoint);
        assertEquals(0, gs.getAdPoints("ironsrc"));

        select("heyzap");
        assertEquals(Arrays.asList(GREEN, GREEN, RED, GREEN, GREEN), Arrays.asList(colour(R.id.showVideo),
                colour(R.id.showInterstitial), colour(R.id.showOffer), colour(R.id.visibleBanner), colour(R.id.showDebug)));
        TestApp.clearEngine();
        press(R.id.showVideo);
        press(R.id.showInterstitial);
        // The order matters. The video's event, the music being switched off, the end-of-ad
        // callback and the music setting update all come before the interstitial's event.
        assertEquals(Arrays.asList("eventSendToCpp event_show_video heyzap", "turnMusicOffCallback",
                "endShowAdCallback 68920", "updateMusicSettingCallback", "eventSendToCpp event_show_interstitial heyzap"),
                TestApp.engine());
        // The banner buttons act on a placeholder view in GameActivity, not on a view in the debug
        // screen.
        View placeholder = GameActivity.getInstance().findViewById(R.id.placeholder_banner_ads);
        press(R.id.visibleBanner);
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        press(R.id.hideBanner);
        assertEquals(View.GONE, placeholder.getVisibility());

        press(R.id.showDebug);          // the network's own test screen takes Back first
        screen.onBackPressed();
        // The first Back is taken by the network's screen, so the debug activity stays open; the
        // second Back finishes it.
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
