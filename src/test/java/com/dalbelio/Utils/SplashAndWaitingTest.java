/*
 * Tests how the splash screens, their progress bar and the waiting overlay behave as the engine
 * drives them through GameService. The helpers scan the activity's root view. A splash is a
 * visible child group that holds a ClippingImageView bar, and the waiting overlay is the first
 * AbsoluteLayout child. The tests walk through show, retype, progress and hide, then check that
 * the bar's background loop is not restarted when it is started twice. The last test checks that a
 * splash with no entries reports itself unsupported.
 */
package com.dalbelio.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.dalbelio.doodleeverything.Game;
import com.dalbelio.doodleeverything.GameActivity;
import com.dalbelio.doodleeverything.GameService;
import com.dalbelio.doodleeverything.R;
import com.dalbelio.doodleeverything.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashAndWaitingTest {

    /** The splash that shows, or null. */
    private static ViewGroup shownSplash(ViewGroup root) {
        // Every child is scanned instead of stopping at the first match, so the assertion fails if
        // two splashes are visible at once.
        ViewGroup shown = null;
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && child instanceof ViewGroup && bar((ViewGroup) child) != null) {
                assertNull("one splash at a time", shown);
                shown = (ViewGroup) child;
            }
        }
        return shown;
    }

    /**
     * Returns the first direct ClippingImageView child or null. The null result is what lets
     * shownSplash ignore groups that are not splashes.
     */
    private static ClippingImageView bar(ViewGroup splash) {
        for (int i = 0; i < splash.getChildCount(); i++) {
            if (splash.getChildAt(i) instanceof ClippingImageView) {
                return (ClippingImageView) splash.getChildAt(i);
            }
        }
        return null;
    }

    private static View waiting(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof AbsoluteLayout) {
                return root.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void theEngineShowsTheSplashMovesItsBarAndHoldsWaitingBack() {
        GameActivity activity = TestApp.started();
        GameService service = GameService.getInstance();
        ViewGroup root = activity.findViewById(R.id.rootView);
        // The log is cleared after startup, so the first recorded call belongs to the splash shown
        // below.
        TestApp.clearEngine();

        service.showSplash(true);
        ViewGroup splash = shownSplash(root);
        // Asking for waiting while a splash is visible leaves the overlay GONE.
        service.enableWaiting(true);
        assertEquals("waiting is held back while the splash shows", View.GONE, waiting(root).getVisibility());

        // Changing the type stores it as the LastPlayableGame setting and replaces the visible
        // splash with a different view.
        service.setSplashType("DG");
        assertEquals("DG", Game.getGameResource().getSetting("LastPlayableGame", null));
        assertNotSame("the game's own splash shows instead", splash, shownSplash(root));

        // At 0.5 the bar switches to the CONTROLL state. After a draw, its text reads the percent,
        // a newline, then the message: "50%\nloading".
        activity.splashPercent(0.5f, "loading");
        ClippingImageView bar = bar(shownSplash(root));
        assertEquals(ClippingImageView.ProgressState.CONTROLL, bar.getStateProgress());
        // The text is only read after a layout and a draw at 200 by 20.
        bar.layout(0, 0, 200, 20);
        bar.draw(new Canvas(Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888)));
        assertEquals("50%\nloading", bar.textView.getText().toString());

        service.showSplash(false);
        assertNull(shownSplash(root));
        service.enableWaiting(true);
        assertEquals(View.VISIBLE, waiting(root).getVisibility());
        service.enableWaiting(false);
        assertEquals(View.GONE, waiting(root).getVisibility());

        List<String> engine = TestApp.engine();
        // The log opens with the splash turning active and closes with it turning inactive.
        assertEquals("splashIsActive true", engine.get(0));
        assertEquals("splashIsActive false", engine.get(engine.size() - 1));
    }

    @Test
    public void theSplashBarRunsOneLoopHoweverOftenItIsStarted() throws Exception {
        GameActivity activity = TestApp.started();
        GameService service = GameService.getInstance();
        service.showSplash(true);
        ClippingImageView bar = bar(shownSplash((ViewGroup) activity.findViewById(R.id.rootView)));
        // progressTask is private, so it is read by reflection and the task objects are compared
        // by identity.
        Field task = ClippingImageView.class.getDeclaredField("progressTask");
        task.setAccessible(true);
        AsyncTask<?, ?, ?> first = (AsyncTask<?, ?, ?>) task.get(bar);

        // Calling playInfinity while the loop runs keeps the same task object.
        bar.playInfinity();
        assertEquals("a running loop goes on", first, task.get(bar));
        service.showSplash(false);
        service.showSplash(true);
        // Hiding and showing again must leave the first task FINISHED. The sleep and the engine()
        // call both happen before its status is read.
        Thread.sleep(200);
        TestApp.engine();
        assertEquals("the loop hidden and shown again within one step ends", AsyncTask.Status.FINISHED, first.getStatus());
        service.showSplash(false);
    }

    @Test
    public void withoutSplashDataTheGameGoesOnWithoutASplash() {
        GameActivity activity = TestApp.started();
        // The splash is given an empty entry list, so it cannot be supported, typed or shown.
        SplashScreen splash = new SplashScreen(activity, new AbsoluteLayout(activity),
                Utils.getRealDeviceSizeInPixels(activity), new ArrayList<>(), "DG");
        assertFalse(splash.splashIsSupport());
        assertFalse(splash.setTypeSplash("DG"));
        assertFalse(splash.splashShow());
    }
}
