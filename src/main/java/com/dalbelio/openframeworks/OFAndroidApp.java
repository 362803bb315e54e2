/*
 * Each public method wraps one private native method in a Runnable and queues it on a
 * single-threaded executor, so the native engine is only entered from that thread and sees calls
 * one at a time, first in first out. The wrappers return at once without waiting for the native
 * code, so a caller that needs the engine in some state gets it by the order of its calls, not by
 * blocking.
 */
package com.dalbelio.openframeworks;

import com.dalbelio.doodleeverything.GameService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The Java side of the native engine. Every *_onCommonThread call runs its native counterpart on
 * the one common engine thread, in the order of the calls.
 */
public class OFAndroidApp {

	/**
	 * One daemon thread: it never keeps the process alive, and nothing here shuts the executor
	 * down.
	 */
	private static final ExecutorService commonThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			// The name shows in thread dumps and stack traces.
			Thread thread = new Thread(runnable, "OFCommonThread");
			thread.setDaemon(true);
			return thread;
		}
	});

	public static void invokeOnCommonThread(Runnable runnable) {
		// If a queued task throws, that task ends and the executor starts a new thread for the
		// following tasks, so the queue keeps running.
		commonThread.execute(runnable);
	}

	public static void init_onCommonThread(final GameService service, final String docPath) {
		// The lambda captures the arguments now; the native init runs later, after every task
		// queued before it.
		invokeOnCommonThread(() -> init(service, docPath));
	}

	public static void changeUser_onCommonThread(final String docPath) {
		invokeOnCommonThread(() -> changeUser(docPath));
	}

	public static void resume_onCommonThread(final boolean launchedFromAlarm) {
		invokeOnCommonThread(() -> resume(launchedFromAlarm));
	}

	public static void pause_onCommonThread() {
		invokeOnCommonThread(() -> pause());
	}

	public static void destroy_onCommonThread() {
		invokeOnCommonThread(() -> destroy());
	}

	public static void backPressed_onCommonThread() {
		invokeOnCommonThread(() -> backPressed());
	}

	public static void touchDown_onCommonThread(final int id, final float x, final float y) {
		invokeOnCommonThread(() -> touchDown(id, x, y));
	}

	public static void touchUp_onCommonThread(final int id, final float x, final float y) {
		invokeOnCommonThread(() -> touchUp(id, x, y));
	}

	public static void touchMoved_onCommonThread(final int id, final float x, final float y) {
		invokeOnCommonThread(() -> touchMoved(id, x, y));
	}

	public static void keyDown_onCommonThread(final int keyCode) {
		invokeOnCommonThread(() -> keyDown(keyCode));
	}

	public static void keyUp_onCommonThread(final int keyCode) {
		invokeOnCommonThread(() -> keyUp(keyCode));
	}

	/**
	 * Left stick (x, y), right stick (z, rz) and the hat (d-pad) of a game controller.
	 */
	public static void joystickMoved_onCommonThread(final float x, final float y, final float z, final float rz,
			final float hatX, final float hatY) {
		invokeOnCommonThread(() -> joystickMoved(x, y, z, rz, hatX, hatY));
	}

	public static void surfaceChanged_onCommonThread(final int width, final int height) {
		invokeOnCommonThread(() -> surfaceChanged(width, height));
	}

	public static void surfaceCreated_onCommonThread(final boolean reload) {
		invokeOnCommonThread(() -> surfaceCreated(reload));
	}

	public static void render_onCommonThread() {
		invokeOnCommonThread(() -> render());
	}

	/**
	 * The long is passed through unchanged to the native side.
	 */
	public static void playerCompleted_onCommonThread(final long nativePlayer) {
		invokeOnCommonThread(() -> playerCompleted(nativePlayer));
	}

	/**
	 * Each needs its native library loaded before its task runs; otherwise the task fails with
	 * UnsatisfiedLinkError on the engine thread.
	 */
	private static native void init(GameService service, String docPath);
	private static native void changeUser(String docPath);
	private static native void resume(boolean launchedFromAlarm);
	private static native void pause();
	private static native void destroy();
	private static native void backPressed();
	private static native void touchDown(int id, float x, float y);
	private static native void touchUp(int id, float x, float y);
	private static native void touchMoved(int id, float x, float y);
	private static native void keyDown(int keyCode);
	private static native void keyUp(int keyCode);
	private static native void joystickMoved(float x, float y, float z, float rz, float hatX, float hatY);
	private static native void surfaceChanged(int width, int height);
	private static native void surfaceCreated(boolean reload);
	private static native void render();
	private static native void playerCompleted(long nativePlayer);
}
