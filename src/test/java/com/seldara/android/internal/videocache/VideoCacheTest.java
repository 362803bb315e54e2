/*
 * Tests the video cache against a MockWebServer. Each file body is its own request path, and any
 * path starting with /missing answers 404, so a cached file can be matched to the URL it came
 * from. Every VideoCache call runs on one worker thread. The tests cover reuse of downloaded files
 * and keeping only the current and previous ad's files. They also cover freshness by a timestamp
 * in the cache's named preferences, long signed URLs, a file shared between ads and failed
 * downloads.
 */
package com.seldara.android.internal.videocache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.seldara.android.internal.SdkConfig;
import com.seldara.android.internal.api.ApiClient;
import com.seldara.android.internal.data.AdOffer;
import com.seldara.android.internal.data.CacheEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class VideoCacheTest {
  private final Context context = RuntimeEnvironment.getApplication();
  private final MockWebServer server = new MockWebServer();
  /**
   * A single thread, so calls made through onWorker run one after another in the order they are
   * submitted.
   */
  private final ExecutorService worker = Executors.newSingleThreadExecutor();

  @Before
  public void setUp() throws Exception {
    // Each file's content is its path; names starting with "missing" are not found.
    server.setDispatcher(new Dispatcher() {
      @Override
      public MockResponse dispatch(RecordedRequest request) {
        return request.getPath().startsWith("/missing") ? new MockResponse().setResponseCode(404)
            : new MockResponse().setBody(request.getPath());
      }
    });
    server.start();
    SdkConfig.get(context).apiUrl = server.url("/").toString();
  }

  @After
  public void tearDown() throws Exception {
    server.shutdown();
    worker.shutdown();
  }

  /** VideoCache works on a worker thread only. */
  private <T> T onWorker(Callable<T> call) throws Exception {
    // Blocks until the call ends; an exception from the call is rethrown wrapped in
    // ExecutionException.
    return worker.submit(call).get();
  }

  /**
   * Null companion paths stay null on the entry; the others become full URLs on the mock server.
   */
  private CacheEntry entry(String video, String client, String serverCompanion) {
    CacheEntry entry = new CacheEntry();
    entry.videoUrl = server.url(video).toString();
    entry.clientCompanionUrl = client == null ? null : server.url(client).toString();
    entry.serverCompanionUrl = serverCompanion == null ? null : server.url(serverCompanion).toString();
    return entry;
  }

  private static String read(File file) throws Exception {
    // Files are read as UTF-8 text, since each body is its own path.
    return new String(Files.readAllBytes(file.toPath()), "UTF-8");
  }

  private AdOffer cache(final VideoCache cache, final CacheEntry entry) throws Exception {
    return onWorker(new Callable<AdOffer>() {
      @Override
      public AdOffer call() {
        return cache.cacheAd(entry);
      }
    });
  }

  private boolean fresh(final VideoCache cache) throws Exception {
    return onWorker(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        return cache.isCacheFresh();
      }
    });
  }

  private void savedAt(String prefsName, long minutesAgo) {
    // Writes the timestamp under the key named after the preferences file, back-dated by
    // minutesAgo, so freshness can be tested without waiting. commit writes it before returning.
    context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
        .putLong(prefsName + "_timestamp", System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(minutesAgo)).commit();
  }

  @Test
  public void cachingDownloadsOnceAndKeepsTheCurrentAndPreviousAds() throws Exception {
    final VideoCache cache = new VideoCache(context, new ApiClient(context), "ads");
    // A cache name with no saved ad is not fresh.
    assertFalse(fresh(cache));
    AdOffer a = cache(cache, entry("/a/clip.mp4", "/a/end.png", "/a/card.html"));
    assertEquals("/a/clip.mp4", read(a.videoFile));
    // The stored file name ends with the URL's file name after an underscore.
    assertTrue(a.videoFile.getName().endsWith("_clip.mp4"));
    assertEquals("/a/end.png", read(a.companionFile));
    assertEquals("/a/card.html", read(a.serverCompanionFile));
    // Caching the same entry again downloads nothing, so the count stays at three.
    cache(cache, entry("/a/clip.mp4", "/a/end.png", "/a/card.html"));
    assertEquals(3, server.getRequestCount());

    // Two video-only ads add two requests, five in all. After c is cached, a's three files are
    // deleted and b and c remain.
    AdOffer b = cache(cache, entry("/b/clip.mp4", null, null));
    AdOffer c = cache(cache, entry("/c/clip.mp4", null, null));
    // A missing companion gives a File with an empty path rather than null.
    assertEquals("", c.companionFile.getPath());
    assertEquals(5, server.getRequestCount());
    assertFalse(a.videoFile.exists() || a.companionFile.exists() || a.serverCompanionFile.exists());
    assertTrue(b.videoFile.exists() && c.videoFile.exists());

    assertTrue(fresh(cache));
    // A new instance with the same name loads c, the ad the previous instance saved last.
    final VideoCache reopened = new VideoCache(context, new ApiClient(context), "ads");
    assertEquals(c.videoFile, onWorker(new Callable<AdOffer>() {
      @Override
      public AdOffer call() {
        return reopened.loadCachedAd();
      }
    }).videoFile);
    // An ad saved 29 minutes ago is still fresh and one saved 31 minutes ago is not, so the limit
    // lies between the two. A cache under another name has no saved ad.
    savedAt("ads", 29);
    assertTrue(fresh(reopened));
    savedAt("ads", 31);
    assertFalse(fresh(reopened));
    assertFalse(fresh(new VideoCache(context, new ApiClient(context), "other")));
  }

  @Test
  public void aLongSignedUrlIsCached() throws Exception {
    VideoCache cache = new VideoCache(context, new ApiClient(context), "long");
    // The query holds 180 x's, and the stored name still ends with the path's file name.
    String video = "/cdn/clip.mp4?Expires=1700000000&Signature=" + new String(new char[180]).replace('\0', 'x');
    AdOffer offer = cache(cache, entry(video, null, null));
    assertEquals(video, read(offer.videoFile));
    assertTrue(offer.videoFile.getName().endsWith("_clip.mp4"));
  }

  @Test
  public void aFileSharedByThePreviousAndCurrentAdsOutlivesTheNextAd() throws Exception {
    VideoCache cache = new VideoCache(context, new ApiClient(context), "shared");
    // end.png belongs to both the first and second ads, so it survives the third ad while the
    // second is still the previous one. The fourth ad removes the second ad's files.
    cache(cache, entry("/s1/clip.mp4", "/s/end.png", null));
    AdOffer b = cache(cache, entry("/s2/clip.mp4", "/s/end.png", null));
    cache(cache, entry("/s3/clip.mp4", null, null));
    assertTrue(b.videoFile.exists() && b.companionFile.exists());
    cache(cache, entry("/s4/clip.mp4", null, null));
    assertFalse(b.videoFile.exists() || b.companionFile.exists());
  }

  @Test
  public void aFailedDownloadCachesNothing() throws Exception {
    VideoCache cache = new VideoCache(context, new ApiClient(context), "failing");
    // A 404 on any of an entry's files makes cacheAd return null, and the cache is still not fresh
    // afterwards.
    assertNull(cache(cache, entry("/missing.mp4", "/end.png", null)));
    assertNull(cache(cache, entry("/clip.mp4", "/missing.png", "/card.html")));
    assertNull(cache(cache, entry("/clip.mp4", null, "/missing.html")));
    assertEquals(4, server.getRequestCount());
    assertFalse(fresh(cache));
  }
}
