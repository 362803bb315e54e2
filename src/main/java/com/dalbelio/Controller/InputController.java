package com.dalbelio.Controller;

import android.app.Activity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dalbelio.openframeworks.OFAndroidApp;

/**
 * Game-controller input. While the activity is resumed, key and motion events from a gamepad, a
 * joystick or a d-pad go to the engine and are consumed; every other event is left to the caller.
 */
public class InputController {

	/**
	 * Gate for every handler: before onResume and after onPause, each event is returned
	 * unconsumed.
	 */
	private boolean mResumed = false;

	public InputController(Activity activity) {
	}

	public void onResume() {
		mResumed = true;
	}

	public void onPause() {
		mResumed = false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (!mResumed || !isController(event.getSource())) {
			return false;
		}
		OFAndroidApp.keyDown_onCommonThread(keyCode);
		return true;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (!mResumed || !isController(event.getSource())) {
			return false;
		}
		OFAndroidApp.keyUp_onCommonThread(keyCode);
		return true;
	}

	public boolean onGenericMotionEvent(MotionEvent event) {
		// Only ACTION_MOVE is forwarded. Other generic motion actions from a controller, such as
		// hover or scroll, go back to the caller.
		if (!mResumed || !isController(event.getSource()) || event.getActionMasked() != MotionEvent.ACTION_MOVE) {
			return false;
		}
		OFAndroidApp.joystickMoved_onCommonThread(event.getAxisValue(MotionEvent.AXIS_X), event.getAxisValue(MotionEvent.AXIS_Y),
				event.getAxisValue(MotionEvent.AXIS_Z), event.getAxisValue(MotionEvent.AXIS_RZ),
				event.getAxisValue(MotionEvent.AXIS_HAT_X), event.getAxisValue(MotionEvent.AXIS_HAT_Y));
		return true;
	}

	/**
	 * A source is a bit mask, and one device can report several classes at once.
	 */
	private static boolean isController(int source) {
		return hasSource(source, InputDevice.SOURCE_GAMEPAD) || hasSource(source, InputDevice.SOURCE_JOYSTICK)
				|| hasSource(source, InputDevice.SOURCE_DPAD);
	}

	private static boolean hasSource(int source, int wanted) {
		// Every bit of wanted must be set. The source constants share class bits, so testing for
		// any bit would also match a keyboard, which has the button class bit too.
		return (source & wanted) == wanted;
	}
}
