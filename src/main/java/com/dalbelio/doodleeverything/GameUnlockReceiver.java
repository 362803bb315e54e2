/*
 * Tracks screen-off and user-present broadcasts in static flags, and raises IS_NEED_RELOAD when a
 * screen-off is followed by an unlock.
 */
package com.dalbelio.doodleeverything;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GameUnlockReceiver extends BroadcastReceiver {

	private static final String TAG = "GameUnlockReceiver";

	public static boolean IS_UNLOCK = false;
	public static boolean IS_LOCK = false;
	public static boolean IS_NEED_RELOAD = false;
	
	/**
	 * Once both a screen-off and a user-present event have been seen, both flags reset
	 * and IS_NEED_RELOAD is set.
	 */
	private static void setNeedReload() {
		boolean bothSeen = false;
		if (IS_LOCK && IS_UNLOCK) {
			IS_LOCK = false;
			IS_UNLOCK = false;
			bothSeen = true;
			IS_NEED_RELOAD = true;
		}

		if (!bothSeen && !IS_LOCK && !IS_UNLOCK) {
			IS_NEED_RELOAD = IS_NEED_RELOAD;
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// A screen-off also clears any earlier unlock, so only an unlock seen after a screen-off
		// completes the pair. IS_NEED_RELOAD is never cleared in this class.
		if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
			IS_UNLOCK = true;
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			IS_UNLOCK = false;
			IS_LOCK = true;
		}
		setNeedReload();
	}

}
