/*
 * Checks GameActivity's runtime permission flow over three launches in one test, driving it
 * through TestApp. Each launch asks for one dangerous permission at a time. The engine gets no
 * "init " call until every request has been answered. Later launches ask again only for what is
 * still denied. The game counts as started when "resume false" is the latest entry in the engine
 * log that TestApp.engine() returns.
 */
package com.dalbelio.doodleeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    /**
     * Returns the last request Robolectric recorded for this activity instance, or null when it
     * asked for nothing.
     */
    private static ShadowActivity.PermissionsRequest asked(GameActivity activity) {
        return shadowOf(activity).getLastRequestedPermission();
    }

    /**
     * Requires "resume false" to be the latest log entry, not just present, so a call made after
     * the resume would not count as started.
     */
    private static boolean gameStarted() {
        List<String> engine = TestApp.engine();
        return engine.contains("resume false") && engine.get(engine.size() - 1).equals("resume false");
    }

    /**
     * Tears the old activity down before clearing the log, so its teardown calls are not read as
     * the new launch's. Grants given by earlier answers stay on the application, which lets later
     * launches skip them.
     */
    private static ActivityController<GameActivity> relaunch(ActivityController<GameActivity> previous) {
        previous.pause().stop().destroy();
        TestApp.clearEngine();
        return TestApp.launch();
    }

    @Test
    public void firstTwoLaunchesAskOneAtATimeThenTheGameStarts() {
        ActivityController<GameActivity> first = TestApp.launch();
        GameActivity activity = first.get();
        // The first launch asks for phone state alone, and no "init " call reaches the engine
        // while it waits.
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked(activity).requestedPermissions[0]);
        assertEquals(1, asked(activity).requestedPermissions.length);
        assertFalse(TestApp.engine().toString().contains("init "));

        TestApp.answerPermissions(activity, true);
        // Allowing phone state moves on to a single location request, still without init.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked(activity).requestedPermissions[0]);
        assertFalse(TestApp.engine().toString().contains("init "));

        // Denying location ends the questions: the game is initialised and resumed with one
        // permission refused.
        TestApp.answerPermissions(activity, false);
        assertTrue(TestApp.engine().toString().contains("init "));
        assertTrue("initGame(true) gives the service onStart and onResume", gameStarted());

        // second launch: only what is still denied is asked again
        ActivityController<GameActivity> second = relaunch(first);
        activity = second.get();
        // Phone state was granted on the first launch, so location is the only request.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked(activity).requestedPermissions[0]);
        TestApp.answerPermissions(activity, false);
        assertTrue(gameStarted());

        // third launch: nothing is asked and the game starts at once
        activity = relaunch(second).get();
        // Location has now been denied twice, and this launch is expected to ask nothing.
        assertNull(asked(activity));
        assertTrue(gameStarted());
    }
}
