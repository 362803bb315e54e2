/*
 * Tests the offer wall against a MockWebServer that answers every request with "ok". Before each
 * test, SdkConfig's api URL is pointed at the server and the wall is enabled. Recorder implements
 * both listener interfaces and writes every callback into events as a string, so a whole run of
 * state changes, rewards and links is checked with one list comparison. activate() waits on
 * EventTracker's executor and the main looper so the work onActive started has run. path() reads
 * the wall's requests one at a time, in arrival order.
 */
package com.seldara.android.internal.offerwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.seldara.android.internal.EventTracker;
import com.seldara.android.internal.SdkConfig;
import com.seldara.android.internal.api.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {
  private final Context context = RuntimeEnvironment.getApplication();
  private final MockWebServer server = new MockWebServer();
  /**
   * Shared by every Recorder, including the extra one passed to close, and kept in call order.
   */
  private final List<String> events = new ArrayList<String>();
  private OfferWall wall;

  /** Records what the wall tells its listeners. */
  private class Recorder implements OfferWall.StateListener, OfferWall.Listener {
    /**
     * State changes are written as "old>new", for example "0>1".
     */
    @Override public void onStateChanged(int oldState, int newState) { events.add(oldState + ">" + newState); }
    @Override public void onReward(int amount) { events.add("reward " + amount); }
    @Override public void onClose() { events.add("close"); }
    @Override public void onUrl(Uri uri) { events.add("url " + uri); }
    @Override public void onStoreUrl(String uri) { events.add("store " + uri); }
  }

  private final Recorder recorder = new Recorder();

  @Before
  public void setUp() throws Exception {
    server.setDispatcher(new Dispatcher() {
      @Override
      public MockResponse dispatch(RecordedRequest request) {
        // Every request gets the same body, so the tests check only which paths were sent and how
        // many.
        return new MockResponse().setBody("ok");
      }
    });
    server.start();
    SdkConfig.get(context).apiUrl = server.url("/seldara/").toString();
    SdkConfig.get(context).offerWallEnabled = true;
    // The wall is built after the config writes, so it uses the mock server's URL and the enabled
    // flag.
    wall = new OfferWall(context, new ApiClient(context), recorder);
  }

  @After
  public void tearDown() throws Exception {
    server.shutdown();
  }

  private void activate() throws Exception {
    wall.onActive();
    // An empty task is submitted and waited on, so that work onActive queued ahead of it can
    // finish. The main looper is then idled to deliver what that work posted.
    EventTracker.EXECUTOR.submit(new Runnable() {
      @Override
      public void run() {
      }
    }).get();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private String path() throws InterruptedException {
    // Waits up to five seconds for the next request; null means none arrived.
    RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
    return request == null ? null : request.getMethod() + " " + request.getPath();
  }

  private static String action(String json) {
    // Builds an action link: the JSON is Base64-encoded without line breaks, then URI-encoded
    // after the scheme.
    return "seldara://" + Uri.encode(Base64.encodeToString(json.getBytes(), Base64.NO_WRAP));
  }

  @Test
  public void configuredWallLoadsItsPageAndReportsReady() throws Exception {
    activate();
    WebView view = wall.open(recorder);
    // The page URL is the offerwall path plus a session id of ten capitals and digits.
    assertTrue(shadowOf(view).getLastLoadedUrl().matches(server.url("/seldara/offerwall") + "\\?session=[A-Z0-9]{10}"));
    // Progress 5 already moves the state to 5. After progress 10 and the finished page the state
    // is 6, with one change recorded for the two.
    view.getWebChromeClient().onProgressChanged(view, 5);
    assertEquals(5, wall.getState());
    view.getWebChromeClient().onProgressChanged(view, 10);
    view.getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
    assertEquals(Arrays.asList("0>1", "1>5", "5>6"), events);
    assertEquals(6, wall.getState());
  }

  @Test
  public void disabledWallNeverLoads() throws Exception {
    SdkConfig.get(context).offerWallEnabled = false;
    activate();
    activate();
    // A disabled wall goes from 1 to -1 on the first activation, and the second activation records
    // nothing more.
    assertEquals(Arrays.asList("0>1", "1>-1"), events);
    assertNull(wall.open(recorder));
  }

  @Test
  public void openAndCloseHandTheViewOver() throws Exception {
    activate();
    FrameLayout parent = new FrameLayout(context);
    WebView view = wall.open(recorder);
    parent.addView(view);
    // Opening sends one POST to the opened path.
    assertEquals("POST /seldara/offerwall/opened", path());

    // A second open returns the same view and takes it off its parent.
    assertSame(view, wall.open(recorder));
    assertNull(view.getParent());
    parent.addView(view);
    // Closing with a listener other than the opener leaves the view attached; only the opener's
    // close detaches it.
    wall.close(new Recorder());
    assertSame(parent, view.getParent());
    wall.close(recorder);
    assertNull(view.getParent());

    wall.open(recorder);
    // Reopening after the close posts opened again, which makes two requests in all.
    assertEquals("POST /seldara/offerwall/opened", path());
    assertEquals(2, server.getRequestCount());
  }

  @Test
  public void seldaraLinksCloseTheWallOrCarryActions() throws Exception {
    activate();
    WebView view = wall.open(recorder);
    WebViewClient client = view.getWebViewClient();

    // Both the close link and an ordinary https link are handled by the wall instead of being
    // loaded. The https link is reported as a url event.
    assertTrue(client.shouldOverrideUrlLoading(view, "seldara://close"));
    assertTrue(client.shouldOverrideUrlLoading(view, "https://offers.test/page"));
    client.shouldOverrideUrlLoading(view, action("{\"action\":\"browser\",\"url\":\"https://offers.test/a?b=c\"}"));
    // The appstore action reports its store URL and fetches its click URL with a GET.
    client.shouldOverrideUrlLoading(view, action("{\"action\":\"appstore\",\"storeUrl\":\"market://details?id=x\",\"clickUrl\":\""
        + server.url("/click/7") + "\"}"));
    client.shouldOverrideUrlLoading(view, action("{\"action\":\"reward\",\"amount\":25}"));
    // The unknown action, the reward sent while disabled and the reward sent after close add no
    // events.
    client.shouldOverrideUrlLoading(view, action("{\"action\":\"unknown\"}"));
    wall.setEnabled(false);
    client.shouldOverrideUrlLoading(view, action("{\"action\":\"reward\",\"amount\":5}"));
    wall.setEnabled(true);
    wall.close(recorder);
    client.shouldOverrideUrlLoading(view, action("{\"action\":\"reward\",\"amount\":9}"));

    assertEquals(Arrays.asList("0>1", "1>5", "close", "url https://offers.test/page", "url https://offers.test/a?b=c",
        "store market://details?id=x", "reward 25"), events);
    assertEquals("POST /seldara/offerwall/opened", path());
    assertEquals("GET /click/7", path());
  }

  @Test
  public void aSeldaraLinkThatIsNotBase64IsIgnored() throws Exception {
    activate();
    WebView view = wall.open(recorder);
    // A link that does not decode is still consumed, but it adds no event.
    assertTrue(view.getWebViewClient().shouldOverrideUrlLoading(view, "seldara://not.an.action"));
    assertEquals(Arrays.asList("0>1", "1>5"), events);
  }
}
