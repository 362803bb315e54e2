/*
 * Checks Google Play games sign-in, achievements and leaderboards through GameService. The
 * activity is launched with both runtime permissions granted, so the game starts at once. Screens
 * the game opens are read from the activity's started-for-result queue and answered with
 * onActivityResult. engine() runs around each step so queued work has run before anything is
 * checked. The controller is kept so that one test can pause and resume the activity.
 */
package com.dalbelio.gamesocialnetworkimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalbelio.doodleeverything.GameActivity;
import com.dalbelio.doodleeverything.GameService;
import com.dalbelio.doodleeverything.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Google Play games, called on GameService as the engine calls it. */
@RunWith(RobolectricTestRunner.class)
public class GSNImplTest {
    /**
     * Request codes expected for the sign-in screen, and for the achievements and leaderboard
     * screens.
     */
    private static final int SIGN_IN = 9001, SCREEN = 5001;

    private ActivityController<GameActivity> controller;
    private GameActivity activity;
    private GameService service;

    @Before
    public void setUp() {
        shadowOf(TestApp.app()).grantPermissions(TestApp.RUNTIME_PERMISSIONS);
        controller = TestApp.launch();
        activity = controller.get();
        service = GameService.getInstance();
        TestApp.clearEngine();
    }

    /** The screen the game opened last (its request code checked), or null. */
    private Intent opened(int requestCode) {
        // Runs the main looper and the engine thread first, so a screen they queued has been
        // started before the queue is read.
        TestApp.engine();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started == null) {
            return null;
        }
        // A screen with a different request code fails the test rather than being returned as
        // null.
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    /** Answers the sign-in screen as the user does. */
    private void answerSignIn(int resultCode) {
        assertTrue(opened(SIGN_IN) != null);
        shadowOf(activity).callOnActivityResult(SIGN_IN, resultCode, null);
        TestApp.engine();
    }

    @Test
    public void connectSignsIn() {
        service.connectToGameCenter(21);
        answerSignIn(Activity.RESULT_OK);
        assertEquals("connectToSocialNetworkCallback 21 true", TestApp.engine().get(0));
    }

    @Test
    public void achievementsAndScoresReachTheMappedIdsAndTheirScreens() {
        service.connectToGameCenter(22);
        answerSignIn(Activity.RESULT_OK);

        // Achievements and scores are reported by name. The screens' intents carry them under the
        // mapped ids, so these checks show which id received the unlock and which received the
        // score of 1234.
        service.reportAchievement("collector", 100f);
        service.reportScore("score", 1234);
        service.showAchievements();
        Intent achievements = opened(SCREEN);
        assertTrue(achievements.getBooleanExtra("CgkIAchCollector", false));
        // Only the reported achievement is set; another mapped one stays false.
        assertFalse(achievements.getBooleanExtra("CgkIAchFirstStep", false));
        service.showLeaderboard("score");
        assertEquals(1234, opened(SCREEN).getLongExtra("CgkILbScore", 0));
    }

    @Test
    public void showSignsInFirst() {
        // Showing a leaderboard before connecting opens sign-in first. The leaderboard screen
        // opens only after sign-in succeeds.
        service.showLeaderboard("score");
        answerSignIn(Activity.RESULT_OK);
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", opened(SCREEN).getAction());
    }

    @Test
    public void cancelledSignInLogsOut() {
        service.connectToGameCenter(23);
        answerSignIn(Activity.RESULT_CANCELED);
        // A cancelled sign-in reports false and leaves the game without a social network.
        assertEquals("connectToSocialNetworkCallback 23 false", TestApp.engine().get(0));
        assertFalse(service.hasGameSocialNetwork());

        // Pausing and resuming brings the network back. A connect made after that opens no sign-in
        // screen.
        controller.pause().resume();
        assertTrue(service.hasGameSocialNetwork());
        service.connectToGameCenter(0);
        assertNull(opened(SIGN_IN));
    }
}
