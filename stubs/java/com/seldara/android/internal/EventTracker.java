/*
 * Stand-in for the SeldaRa SDK's EventTracker (an ad SDK, not part of this project): the SDK's
 * background executor, and errors logged through android.util.Log.
 */
package com.seldara.android.internal;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class EventTracker {
  public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
  private static final String TAG = "SeldaRa";

  public static void logError(String message) {
    Log.e(TAG, message);
  }

  public static void logError(String message, Throwable error) {
    Log.e(TAG, message, error);
  }
}
