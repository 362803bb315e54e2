/*
 * Tests the ad layer as the engine calls it through GameService: startup with mediation names and
 * shares, availability and show calls by adapter name, rewards and offer points, and the banner
 * placeholder. startAds starts ads and idles the main looper until the found-libraries string ends
 * in " all", then clears the engine log. events filters that log by prefix so checks skip
 * unrelated calls.
 */
package com.dalbelio.doodleeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.dalbelio.Utils.Utils;
import com.dalbelio.ads.AdManager;
import com.veldavex.sdk.VeldaVexSettings;
import com.veldavex.sdk.ui.activity.VeldaVexWallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Ads as the engine uses them: GameService.initAd, has/show by name, rewards, banner. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The found-libraries string after a full start: adapter names in load order, separated by
     * spaces, ending in "all".
     */
    static final String ALL_LIBS = "drarora appnext presage heyzap all+multi_mediations veldavex ironsrc seldara all";

    /** Starts the app, has the engine call initAd and waits until the ad start is done. */
    static GameService startAds(String names, String priors, long count) {
        TestApp.started();
        GameService gs = GameService.getInstance();
        // names and priors are matching space-separated lists, and count is the number of shows in
        // one share round.
        gs.initAd(names, priors, count);
        // Right after initAd only drarora is listed. The other adapters appear later while the
        // looper idles.
        assertEquals("drarora", gs.mAdManager.getFindedLibs());
        // The wait is capped at ten seconds of wall-clock time, idling in 50 ms steps.
        long end = System.currentTimeMillis() + 10000;
        while (!gs.mAdManager.getFindedLibs().endsWith(" all") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        TestApp.clearEngine();
        return gs;
    }

    static List<String> events(String prefix) {
        List<String> out = new ArrayList<>();
        for (String call : TestApp.engine()) {
            if (call.startsWith(prefix)) out.add(call);
        }
        return out;
    }

    @Test
    public void initAdLoadsEveryKeyedAdapterDraroraFirst() {
        GameService gs = startAds("presage heyzap", "0.75 0.25", 4);
        assertEquals(ALL_LIBS, gs.mAdManager.getFindedLibs());
        VeldaVexSettings settings = VeldaVexSettings.getInstance();
        assertEquals("dc-veldavex-app", settings.getAppId());
        assertEquals(Utils.getUDID(GameActivity.getInstance()), settings.getUserId());
    }

    @Test
    public void moreMediationsThanPriorsEndsTheMediation() {
        // With two names but only one prior, heyzap and the all+multi_mediations entry never
        // appear in the list.
        GameService gs = startAds("presage heyzap", "1", 2);
        assertEquals("drarora appnext presage veldavex ironsrc seldara all", gs.mAdManager.getFindedLibs());
    }

    @Test
    public void hasAndShowByNameAllAndMediationShare() {
        GameService gs = startAds("presage heyzap", "0.75 0.25", 4);
        // Each adapter answers only for the ad kinds it has. Both "all" and "ALL" match, and an
        // unknown name answers false.
        assertTrue(gs.hasVideo("appnext") && gs.hasInterstitial("presage") && gs.hasOffer("ironsrc"));
        assertTrue(gs.hasLoadedBanner("heyzap") && gs.hasVideo("all") && gs.hasOffer("ALL"));
        assertFalse(gs.hasVideo("presage") || gs.hasOffer("heyzap") || gs.hasVideo("nosuch"));

        // shares: presage 0.75 of 4, heyzap 0.25 of 4, then a new round; whatever name is asked
        for (int i = 0; i < 5; i++) gs.showInterstitial("appnext");
        String p = "eventSendToCpp event_show_interstitial presage", h = "eventSendToCpp event_show_interstitial heyzap";
        // With count 4, presage takes 0.75 × 4 = 3 shows and heyzap 0.25 × 4 = 1, so the fifth
        // show starts a new round with presage.
        assertEquals(Arrays.asList(p, p, p, h, p), events("eventSendToCpp"));

        // An offer from veldavex starts VeldaVexWallActivity.
        gs.showOffer("veldavex");
        assertEquals(VeldaVexWallActivity.class.getName(),
                shadowOf(GameActivity.getInstance()).getNextStartedActivity().getComponent().getClassName());

        // The log is cleared, then forcing the name sends each show to the named adapter rather
        // than to the share. An unknown name then sends no show event.
        TestApp.clearEngine();
        ((AdManager) gs.mAdManager).setForceNameAd(true);
        gs.showVideo("all", "7");      // first in load order with a video, named as the adapter names itself
        gs.showVideo("heyzap", "8");
        gs.showInterstitial("nosuch");
        assertEquals(Arrays.asList("eventSendToCpp event_show_video AppnextImpl", "eventSendToCpp event_show_video heyzap"),
                events("eventSendToCpp"));
    }

    @Test
    public void rewardsAndPointsReachTheEngine() {
        GameService gs = startAds("presage heyzap", "0.75 0.25", 4);
        ((AdManager) gs.mAdManager).setForceNameAd(true);
        // A rewarded video reports a show event, music off, the end callback with its bonus
        // string, and then the music setting, in that order. Offers report forceCheckBonusCallback
        // with the adapter name.
        gs.showVideo("appnext", "bonus_a");
        gs.showVideo("heyzap", "bonus_h");
        gs.showOffer("ironsrc");
        // Idling three seconds puts the first drarora offer past the spacing that the comment
        // below describes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        gs.showOffer("drarora");
        gs.showOffer("drarora");     // a survey wall opens only 2 s after the last one
        // seldara sends no callback here, yet its point is still counted below.
        gs.showOffer("seldara");
        assertEquals(Arrays.asList("eventSendToCpp event_show_video appnext",
                "turnMusicOffCallback", "endShowAdCallback bonus_a", "updateMusicSettingCallback",
                "eventSendToCpp event_show_video heyzap",
                "turnMusicOffCallback", "endShowAdCallback bonus_h", "updateMusicSettingCallback",
                "forceCheckBonusCallback ironsrc", "forceCheckBonusCallback drarora"), TestApp.engine());
        // Each accepted offer adds one point for its adapter. spendAdPoints brings the count to 0,
        // and an unknown name reads 0.
        assertEquals(1, gs.getAdPoints("ironsrc"));
        assertEquals(1, gs.getAdPoints("drarora"));
        assertEquals(1, gs.getAdPoints("seldara"));
        gs.showOffer("ironsrc");
        assertEquals(2, gs.getAdPoints("ironsrc"));
        gs.spendAdPoints("ironsrc");
        assertEquals(0, gs.getAdPoints("ironsrc"));
        assertEquals(0, gs.getAdPoints("nosuch"));
    }

    @Test
    public void appnextAdsLoadAgainOnceShown() {
        GameService gs = startAds("presage heyzap", "0.75 0.25", 4);
        ((AdManager) gs.mAdManager).setForceNameAd(true);
        // appnext loads again after every show, so all three videos pay out and both interstitials
        // show. Both ad kinds are still available afterwards.
        for (String bonus : new String[] {"a", "b", "c"}) gs.showVideo("appnext", bonus);
        gs.showInterstitial("appnext");
        gs.showInterstitial("appnext");
        assertEquals(Arrays.asList("endShowAdCallback a", "endShowAdCallback b", "endShowAdCallback c"),
                events("endShowAdCallback"));
        assertEquals(2, events("eventSendToCpp event_show_interstitial appnext").size());
        assertTrue(gs.hasVideo("appnext") && gs.hasInterstitial("appnext"));
    }

    @Test
    public void bannerShowsAndHidesInItsPlaceholder() {
        GameService gs = startAds("presage heyzap", "0.75 0.25", 4);
        View placeholder = GameActivity.getInstance().findViewById(R.id.placeholder_banner_ads);
        // The placeholder starts GONE. Each visibility check follows an engine() call.
        assertEquals(View.GONE, placeholder.getVisibility());
        gs.setVisibleBanner("heyzap", true);
        TestApp.engine();
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        gs.setVisibleBanner("all", false);
        TestApp.engine();
        assertEquals(View.GONE, placeholder.getVisibility());
        // With enable_banner false, a show request leaves the placeholder hidden.
        gs.enable_banner = false;
        gs.setVisibleBanner("heyzap", true);
        TestApp.engine();
        assertEquals(View.GONE, placeholder.getVisibility());
    }
}
