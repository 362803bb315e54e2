package com.seldara.android.internal.videocache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.webkit.URLUtil;

import androidx.annotation.WorkerThread;

import com.seldara.android.internal.EventTracker;
import com.seldara.android.internal.Utils;
import com.seldara.android.internal.api.ApiClient;
import com.seldara.android.internal.data.AdOffer;
import com.seldara.android.internal.data.CacheEntry;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.ByteString;

import retrofit2.Response;

@WorkerThread
public class VideoCache {
  /**
   * A successful cacheAd counts as fresh for 30 minutes (1,800,000 ms) after its timestamp is
   * saved.
   */
  private static final long CACHE_MAX_AGE_MILLIS = TimeUnit.MINUTES.toMillis(30);

  private final ApiClient client;
  private final Context context;
  private final String prefsName;
  private final String currentKey;
  private final String previousKey;
  private final String timestampKey;

  private AdOffer currentAd;
  private AdOffer previousAd;

  public VideoCache(Context context, ApiClient client, String prefsName) {
    this.context = context.getApplicationContext();
    this.client = client;
    this.prefsName = prefsName;
    // Keys carry the prefsName prefix, so caches built with different names never read each
    // other's entries.
    currentKey = prefsName + "_video";
    previousKey = prefsName + "_video_old";
    timestampKey = prefsName + "_timestamp";
  }

  /**
   * Unique name for a file in cache, based on the URL, ending in the file name guessed from the
   * URL.
   */
  private static String cacheFileName(String request) {
    String name = URLUtil.guessFileName(request, null, null);
    // URL-safe Base64 with no wrap or padding gives a file name with no '/' or '=' and keeps
    // distinct URLs in distinct files. The guessed name is appended so the extension survives,
    // e.g. "<base64 of url>_clip.mp4".
    String key = Base64.encodeToString(request.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    // A file name holds at most 255 bytes, and the download first writes "<name>.tmp": a URL too
    // long for that is named by the hex SHA-256 of the URL instead of its Base64.
    if (key.length() + name.length() > 250) {
      key = ByteString.encodeUtf8(request).sha256().hex();
    }
    return key + "_" + name;
  }

  /**
   * Single request, streamed into the given file.
   *
   * @return true, if successfully downloaded, or already downloaded.
   */
  private boolean downloadIfMissing(String request, File file) {
    // An existing file is reused as is, so an ad shared with an earlier one is not downloaded
    // again.
    if (!file.exists()) {
      Response<ResponseBody> rawResponse = null;
      try {
        // An IOException leaves rawResponse null, which is then handled like an HTTP error.
        rawResponse = client.getApiService().download(request).execute();
      } catch (IOException ignored) {
      }
      if (rawResponse != null && rawResponse.isSuccessful()) {
        final BufferedSource source = rawResponse.body().source();
        try {
          Utils.writeToFile(source, file);
        } catch (IOException e) {
          EventTracker.logError("Could not cache videoAd", e);
          return false;
        } finally {
          Utils.closeQuietly(source);
        }
      } else {
        EventTracker.logError("Could not fetch " + request);
        return false;
      }
    }
    return true;
  }

  private SharedPreferences getPreferences() {
    Utils.assertWorkerThread();
    return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
  }

  /**
   * @return an AdOffer for the ad, with any required files downloaded into cache. Null if any
   * required file fails to download.
   */
  public AdOffer cacheAd(CacheEntry cache) {

    final String videoFileName = cacheFileName(cache.videoUrl);
    final File videoFile = new File(Utils.getCacheDir(context, "video-cache"), videoFileName);
    final AdOffer offer;
    // Downloads run in order: video, client companion, then server companion. The first failure
    // skips the rest and returns null. Files already downloaded stay in the cache directory.
    if (downloadIfMissing(cache.videoUrl, videoFile)) {
      final boolean clientCompanion;
      final File companionFile;
      if (cache.hasClientCompanion()) {
        String clientRequest = cache.clientCompanionUrl;
        final String clientFileName = cacheFileName(clientRequest);
        companionFile = new File(Utils.getCacheDir(context, "video-cache"), clientFileName);
        clientCompanion = downloadIfMissing(clientRequest, companionFile);
      } else {
        companionFile = new File("");
        clientCompanion = true;
      }
      if (clientCompanion) {
        final boolean serverCompanion;
        final File serverFile;
        if (cache.hasServerCompanion()) {
          String serverRequest = cache.serverCompanionUrl;
          final String serverFileName = cacheFileName(serverRequest);
          serverFile = new File(Utils.getCacheDir(context, "video-cache"), serverFileName);
          serverCompanion = downloadIfMissing(serverRequest, serverFile);
        } else {
          serverFile = new File("");
          serverCompanion = true;
        }
        if (serverCompanion) {
          offer = new AdOffer(cache, videoFile, companionFile, serverFile);
        } else {
          offer = null;
        }
      } else {
        offer = null;
      }
    } else {
      offer = null;
    }
    // Rotation happens only on success. The old previous ad is dropped, then the current ad moves
    // to previous, so at most two ads keep files on disk.
    if (offer != null) {
      final SharedPreferences sp = getPreferences();
      offer.save(sp, currentKey);
      if (previousAd != null) {
        // drop the old "previous" ad, deleting its file(s) unless the new ad or the current ad,
        // which becomes "previous", shares them
        if (!previousAd.sharesFilesWith(offer) && !previousAd.sharesFilesWith(currentAd)) {
          previousAd.deleteFiles();
        }
        // The stale previous entry is removed before the demoted current ad is saved under
        // previousKey.
        getPreferences().edit().remove(previousKey).apply();
      }
      previousAd = currentAd;
      if (previousAd != null) {
        // keep the reference to old "current" ad under the "previous" key
        previousAd.save(getPreferences(), previousKey);
      }
      currentAd = offer;
      sp.edit().putLong(timestampKey, System.currentTimeMillis()).apply();
    }
    return offer;
  }

  public boolean isCacheFresh() {
    final SharedPreferences prefs = getPreferences();
    // A missing timestamp reads as 0, so the cache is stale. Saved at T, it is fresh while now < T
    // + 1,800,000.
    return prefs.getLong(timestampKey, 0) + CACHE_MAX_AGE_MILLIS > System.currentTimeMillis();
  }

  /**
   * Load references to cached ads for the previous and current ads. This doesn't validate that the
   * files actually exist.
   */
  public AdOffer loadCachedAd() {
    // In-memory references win; preferences are read only for slots that are still null.
    if (currentAd == null)
    {
      currentAd = AdOffer.load(getPreferences(), currentKey);
    }
    if (previousAd == null)
    {
      previousAd = AdOffer.load(getPreferences(), previousKey);
    }
    return currentAd;
  }
}
