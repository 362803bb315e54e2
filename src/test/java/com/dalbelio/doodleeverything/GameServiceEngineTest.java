/*
 * Tests the link between the native engine and Java through GameService. CppEventManager routes
 * named events to attached listeners and reports attach and detach calls to the engine. exitGame
 * finishes the activity, and the GL view's renderer reports surface and frame callbacks. Each test
 * clears the engine log after startup and compares only what follows.
 */
package com.dalbelio.doodleeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;

import com.dalbelio.cppevent.CppEventManager;
import com.dalbelio.cppevent.ICppEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The event bus, the exit and the drawing between the engine and GameService. */
@RunWith(RobolectricTestRunner.class)
public class GameServiceEngineTest {

    @Test
    public void eventsGoBetweenTheEngineAndJavaListeners() {
        TestApp.started();
        GameService s = GameService.getInstance();
        TestApp.clearEngine();
        List<String> heard = new ArrayList<>();
        ICppEventListener a = (name, value) -> heard.add("a " + name + " " + value);
        ICppEventListener b = (name, value) -> heard.add("b " + name + " " + value);
        CppEventManager.attachListener("bus.score", a);
        CppEventManager.attachListener("bus.score", b);
        CppEventManager.attachListener("bus.level", a);

        // eventFromCpp reaches every listener of the name. The order between the two listeners is
        // not asserted, so a set is compared.
        s.eventFromCpp("bus.score", "12");
        assertEquals(new HashSet<>(Arrays.asList("a bus.score 12", "b bus.score 12")), new HashSet<>(heard));
        // processEvent reaches the Java listener and also forwards the event to the engine.
        CppEventManager.processEvent("bus.level", "3", null);
        assertEquals("a bus.level 3", heard.get(2));
        CppEventManager.detachListener(b);
        CppEventManager.detachListener(a);

        List<String> engine = TestApp.engine();
        // Three attachListener calls produce only two attach lines, one per event name. The detach
        // lines are compared as a set.
        assertEquals(Arrays.asList("eventAttachListener bus.score", "eventAttachListener bus.level",
                "eventSendToCpp bus.level 3"), engine.subList(0, 3));
        assertEquals(new HashSet<>(Arrays.asList("eventDetachListener bus.score", "eventDetachListener bus.level")),
                new HashSet<>(engine.subList(3, engine.size())));
    }

    @Test
    public void exitFinishesTheGame() {
        GameActivity activity = TestApp.started();
        GameService s = GameService.getInstance();
        // There is no external exit dialog, and showing one leaves the activity running. Only
        // exitGame finishes it.
        assertFalse(s.hasExternalExitDialog());
        s.showExternalExitDialog();
        assertFalse(activity.isFinishing());
        s.exitGame();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rendererTellsTheEngineAboutTheSurfaceAndEachFrame() {
        shadowOf(TestApp.app()).grantPermissions(TestApp.RUNTIME_PERMISSIONS);
        ActivityController<GameActivity> controller = TestApp.launch();
        // The renderer is read from the GL view's private mRenderer field.
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(controller.get().getGLView(), "mRenderer");
        TestApp.clearEngine();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 800, 480);
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
        // The log puts surfaceChanged ahead of "surfaceCreated true", although onSurfaceCreated
        // was called first.
        assertEquals(Arrays.asList("surfaceChanged 800 480", "surfaceCreated true", "render", "render"),
                TestApp.engine());

        // The GL context is kept over a pause and a restart: no reload, the frames go on.
        controller.pause().stop().restart().start().resume();
        TestApp.clearEngine();
        // After the full pause and restart cycle, a frame logs only render and no surface calls.
        renderer.onDrawFrame(null);
        assertEquals(Arrays.asList("render"), TestApp.engine());
    }
}
