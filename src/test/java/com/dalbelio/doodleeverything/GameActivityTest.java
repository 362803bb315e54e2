/*
 * Tests GameActivity as the host of the native engine: the view tree built at launch, the
 * forwarding of touch, key and joystick input, lifecycle calls in order, and the reload flag set
 * by a screen-off followed by an unlock. Activities come from TestApp helpers or the Robolectric
 * builder. Runtime permissions are granted through the application shadow before launching by
 * hand. Each check compares the engine call log, cleared after startup, against expected call
 * strings.
 */
package com.dalbelio.doodleeverything;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.dalbelio.Utils.ClippingImageView;
import com.dalbelio.cppevent.CppEventManager;
import com.dalbelio.openframeworks.OFAndroidView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Test
    public void launchBuildsTheScreenAndStartsTheEngine() {
        GameActivity activity = TestApp.started();

        assertTrue(TestApp.app() instanceof Game);
        ViewGroup root = activity.findViewById(R.id.rootView);
        // The GL view is the first child of the root, and the banner placeholder hangs directly
        // under the root too.
        assertSame(activity.getGLView(), root.getChildAt(0));
        assertTrue(root.getChildAt(0) instanceof OFAndroidView);
        assertSame(root, activity.findViewById(R.id.placeholder_banner_ads).getParent());
        int splashes = 0;
        int waiting = 0;
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            // A child counts as a splash when its second-to-last child is a ClippingImageView, and
            // each splash starts GONE.
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 0
                    && ((ViewGroup) child).getChildAt(((ViewGroup) child).getChildCount() - 2) instanceof ClippingImageView) {
                splashes++;
                assertEquals(View.GONE, child.getVisibility());
            }
            if (child instanceof AbsoluteLayout) {
                waiting++;
                assertEquals(View.GONE, child.getVisibility());
            }
        }
        assertEquals("one splash per game in splash.json.amr", 12, splashes);
        assertEquals(1, waiting);
        assertSame(activity, GameActivity.getInstance());
        // The engine is initialised with the files folder under the app's data directory.
        assertTrue(TestApp.engine().contains("init " + activity.getApplicationInfo().dataDir + "/files"));
    }

    /**
     * Builds a touchscreen event with one pointer per x,y pair, with ids 0, 1 and so on. An odd
     * trailing value is dropped by the integer division.
     */
    private static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void touchesReachTheEngineOnlyAfterTheDelay() {
        // not made visible yet: Robolectric's first frames move its clock on by seconds
        TestApp.install();
        shadowOf(TestApp.app()).grantPermissions(TestApp.RUNTIME_PERMISSIONS);
        OFAndroidView view = Robolectric.buildActivity(GameActivity.class).create().start().resume().get().getGLView();

        // A touch right after launch does not reach the engine. After idling three seconds,
        // touches are forwarded.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
        assertFalse(TestApp.engine().toString().contains("touchDown"));
        TestApp.clearEngine();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21, 30, 40));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 12, 22));
        // Each event is reported once per pointer with its id, then once more with id -1 and the
        // first pointer's position. The two-pointer move therefore yields three calls.
        assertEquals(Arrays.asList("touchDown 0 10 20", "touchDown -1 10 20",
                "touchMoved 0 11 21", "touchMoved 1 30 40", "touchMoved -1 11 21",
                "touchUp 0 12 22", "touchUp -1 12 22"), TestApp.engine());
    }

    /**
     * Repeat 0, meta 0, device id 1, scan code 0, flags 0, with the source given.
     */
    private static KeyEvent key(int action, int code, int source) {
        return new KeyEvent(0, 0, action, code, 0, 0, 1, 0, 0, source);
    }

    @Test
    public void backGoesToTheEngineAndControllersThroughTheInputController() {
        shadowOf(TestApp.app()).grantPermissions(TestApp.RUNTIME_PERMISSIONS);
        ActivityController<GameActivity> controller = TestApp.launch();
        GameActivity activity = controller.get();
        TestApp.clearEngine();

        // Back reaches the engine as backPressed. Gamepad and d-pad keys arrive with their Android
        // codes: 96 for BUTTON_A and 21 for DPAD_LEFT.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, InputDevice.SOURCE_KEYBOARD)));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_GAMEPAD)));
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BUTTON_A, key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_GAMEPAD)));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, InputDevice.SOURCE_DPAD)));
        // a keyboard's letters are not the controller's
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, InputDevice.SOURCE_KEYBOARD)));

        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].setAxisValue(MotionEvent.AXIS_X, 0.5f);
        coords[0].setAxisValue(MotionEvent.AXIS_Y, -1f);
        coords[0].setAxisValue(MotionEvent.AXIS_RZ, 0.25f);
        // One joystick pointer with X 0.5, Y -1 and RZ 0.25. The log below shows six values: X, Y,
        // a 0, RZ, then two more zeros.
        MotionEvent stick = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, properties, coords, 0, 0, 1, 1, 1, 0,
                InputDevice.SOURCE_JOYSTICK, 0);
        assertTrue(activity.onGenericMotionEvent(stick));

        assertEquals(Arrays.asList("backPressed", "keyDown 96", "keyUp 96", "keyDown 21",
                "joystickMoved 0.5 -1 0 0.25 0 0"), TestApp.engine());

        // while paused, the controller's buttons are not taken
        controller.pause();
        TestApp.clearEngine();
        // While paused, gamepad keys and stick moves return false, and no keyDown reaches the
        // engine.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_GAMEPAD)));
        assertFalse(activity.onGenericMotionEvent(stick));
        assertFalse(TestApp.engine().contains("keyDown 96"));
    }

    @Test
    public void lifecycleReachesTheEngineAndSubsystemsInOrder() {
        shadowOf(TestApp.app()).grantPermissions(TestApp.RUNTIME_PERMISSIONS);
        ActivityController<GameActivity> controller = TestApp.launch();
        GameActivity activity = controller.get();
        ViewGroup root = activity.findViewById(R.id.rootView);
        TestApp.clearEngine();
        // The flag is cleared here, so a true value later can only come from the restart.
        GameUnlockReceiver.IS_NEED_RELOAD = false;

        controller.pause().stop();
        // An event sent while stopped is dropped, so the log holds only pause.
        CppEventManager.processEvent("lifecycleTestEvent", "x", null);
        assertEquals("a paused game sends no events", Arrays.asList("pause"), TestApp.engine());
        controller.restart();
        assertTrue("a restart asks the GL view to reload", GameUnlockReceiver.IS_NEED_RELOAD);
        controller.resume();
        CppEventManager.processEvent("lifecycleTestEvent", "y", null);
        controller.pause().stop().destroy();

        List<String> engine = TestApp.engine();
        assertTrue(engine.remove("eventSendToCpp lifecycleTestEvent y"));
        // The event sent while resumed is removed first, because its place in the order is not
        // asserted. Around it, the restart logs "resume false" and the final teardown logs pause
        // and destroy.
        assertEquals(Arrays.asList("pause", "resume false", "pause", "destroy"), engine);
        // Destroy removes the splashes and the waiting overlay, leaving two children.
        assertEquals("splashes and waiting screen are gone, only the GL view and the banner stay", 2, root.getChildCount());
        // No GameUnlockReceiver stays registered after destroy.
        for (ShadowApplication.Wrapper receiver : shadowOf(TestApp.app()).getRegisteredReceivers()) {
            assertFalse(receiver.broadcastReceiver instanceof GameUnlockReceiver);
        }
    }

    @Test
    public void screenOffThenUnlockAsksTheGLViewToReload() {
        TestApp.started();
        // Both flags are static and are reset so that earlier tests do not leak into this one.
        GameUnlockReceiver.IS_LOCK = false;
        GameUnlockReceiver.IS_NEED_RELOAD = false;

        // The broadcast is delivered on the main looper, so idle() runs before each read of the
        // flag.
        TestApp.app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("an unlock without a screen-off keeps the surface", GameUnlockReceiver.IS_NEED_RELOAD);

        TestApp.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestApp.app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GameUnlockReceiver.IS_NEED_RELOAD);
    }
}
