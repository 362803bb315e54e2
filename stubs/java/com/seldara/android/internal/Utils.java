/*
 * Stand-in for the SeldaRa SDK's Utils (an ad SDK, not part of this project): its cache folders,
 * file writing and thread check.
 */
package com.seldara.android.internal;

import android.content.Context;
import android.os.Looper;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public final class Utils {
  public static void assertWorkerThread() {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      throw new IllegalStateException("Must not be called on the main thread");
    }
  }

  public static File getCacheDir(Context context, String name) {
    final File dir = new File(context.getCacheDir(), name);
    dir.mkdirs();
    return dir;
  }

  /** Writes to a temporary file first, so a failed download leaves no file behind. */
  public static void writeToFile(BufferedSource source, File file) throws IOException {
    final File tmp = new File(file.getPath() + ".tmp");
    final BufferedSink sink = Okio.buffer(Okio.sink(tmp));
    try {
      sink.writeAll(source);
    } finally {
      sink.close();
    }
    if (!tmp.renameTo(file)) {
      throw new IOException("Could not write " + file);
    }
  }

  public static void closeQuietly(Closeable closeable) {
    try {
      if (closeable != null) {
        closeable.close();
      }
    } catch (IOException ignored) {
    }
  }
}
