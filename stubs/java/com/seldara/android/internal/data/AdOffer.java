/*
 * Stand-in for the SeldaRa SDK's AdOffer (an ad SDK, not part of this project): a cached video ad,
 * its entry and its files (an empty path where it has none), saved as JSON in preferences.
 */
package com.seldara.android.internal.data;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class AdOffer {
  public final CacheEntry entry;
  public final File videoFile;
  public final File companionFile;
  public final File serverCompanionFile;

  public AdOffer(CacheEntry entry, File videoFile, File companionFile, File serverCompanionFile) {
    this.entry = entry;
    this.videoFile = videoFile;
    this.companionFile = companionFile;
    this.serverCompanionFile = serverCompanionFile;
  }

  private File[] files() {
    return new File[] {videoFile, companionFile, serverCompanionFile};
  }

  public boolean sharesFilesWith(AdOffer other) {
    for (File mine : files()) {
      for (File theirs : other.files()) {
        if (!mine.getPath().isEmpty() && mine.equals(theirs)) {
          return true;
        }
      }
    }
    return false;
  }

  public void deleteFiles() {
    for (File file : files()) {
      if (!file.getPath().isEmpty()) {
        file.delete();
      }
    }
  }

  public void save(SharedPreferences prefs, String key) {
    try {
      final JSONObject json = new JSONObject().put("videoUrl", entry.videoUrl)
          .put("clientCompanionUrl", entry.clientCompanionUrl).put("serverCompanionUrl", entry.serverCompanionUrl)
          .put("video", videoFile.getPath()).put("companion", companionFile.getPath())
          .put("server", serverCompanionFile.getPath());
      prefs.edit().putString(key, json.toString()).apply();
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Null when nothing is saved under the key. */
  public static AdOffer load(SharedPreferences prefs, String key) {
    final String saved = prefs.getString(key, null);
    if (saved == null) {
      return null;
    }
    try {
      final JSONObject json = new JSONObject(saved);
      final CacheEntry entry = new CacheEntry();
      entry.videoUrl = json.optString("videoUrl", null);
      entry.clientCompanionUrl = json.optString("clientCompanionUrl", null);
      entry.serverCompanionUrl = json.optString("serverCompanionUrl", null);
      return new AdOffer(entry, new File(json.getString("video")), new File(json.getString("companion")),
          new File(json.getString("server")));
    } catch (JSONException e) {
      return null;
    }
  }
}
