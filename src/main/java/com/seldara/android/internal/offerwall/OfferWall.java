/*
 * Runs an offer wall page in a WebView that is built once and reused across openings. The first
 * onActive reads the SDK config on EventTracker.EXECUTOR, stores the wall URL and hands back to
 * the main thread to load the page. State moves from 0 to 1, then to -1 if the wall is disabled,
 * or to 5 and then 6 once the page loads. Links the page follows are sent to handleUrl: "seldara:"
 * commands become close, click or reward actions, and other URLs go to whichever Listener called
 * open last.
 */
package com.seldara.android.internal.offerwall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.MainThread;
import androidx.annotation.RequiresApi;
import androidx.annotation.WorkerThread;

import com.seldara.android.internal.EventTracker;
import com.seldara.android.internal.LifecycleMonitor;
import com.seldara.android.internal.SdkConfig;
import com.seldara.android.internal.api.ApiClient;
import com.seldara.android.internal.data.Data;
import com.seldara.android.internal.data.OfferWallAction;
import com.squareup.moshi.FromJson;
import com.squareup.moshi.JsonDataException;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.ToJson;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Random;

import okio.ByteString;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OfferWall implements LifecycleMonitor.Listener {
  private final Context context;
  private final ApiClient apiClient;
  private final String sessionId;

  /**
   * Written on the executor thread in loadConfig and read on the main thread in loadPage, hence
   * volatile.
   */
  private volatile String url;
  private Listener listener;
  private WebView webView;

  /**
   * Values used here are 0 (initial), 1 (config being read), -1 (wall disabled in config), 5 (page
   * loading) and 6 (page ready).
   */
  private int state;
  /**
   * Holds at most one offerWallOpened call; a newer open cancels the older one, and both callbacks
   * clear it.
   */
  private Call<Void> pendingRequest;
  private final StateListener stateListener;
  private final OfferWallController controller;

  @SuppressLint("SetJavaScriptEnabled")
  public OfferWall(final Context context, final ApiClient apiClient, final StateListener stateListener) {
    state = 0;
    // The application context outlives any Activity, so the WebView created from it in loadPage
    // holds no Activity.
    this.context = context.getApplicationContext();
    this.apiClient = apiClient;
    this.stateListener = stateListener;
    // The same session id goes into the wall URL in loadConfig and into the controller, so page
    // and reward reporting share one session.
    sessionId = generateSessionId();
    controller = new OfferWallController(apiClient, sessionId, new OfferWallController.Listener() {
      @Override
      public void onReward(int amount) {
        // Rewards decoded in handleRedirect reach the controller, which reports them here to the
        // StateListener.
        stateListener.onReward(amount);
      }
    });
  }

  @MainThread
  private void setState(int newState) {
    if (stateListener != null) {
      // The listener receives both values, for example (5, 6) when the page becomes ready.
      final int oldState = state;
      state = newState;
      stateListener.onStateChanged(oldState, newState);
    }
  }

  /**
   * Views have only one parent, so relocating between views via addView() needs to be preceded by
   * removeView().
   */
  private static void removeFromParent(final View view) {
    if (view != null) {
      final ViewGroup parent = (ViewGroup) view.getParent();
      if (parent != null) {
        parent.removeView(view);
      }
    }
  }

  @MainThread
  private boolean handleUrl(String url) {
    final Uri uri = Uri.parse(url);
    final Listener listener = this.listener;
    // "seldara:" URLs are SDK commands carried in the host: "close", or a Base64 JSON action. Other
    // URLs go to the listener. Returning false when there is none lets the WebView load the URL
    // itself.
    boolean handled = "seldara".equals(uri.getScheme());
    if (handled) {
      final String body = uri.getHost();
      switch (body) {
        case "close":
          if (listener != null) {
            listener.onClose();
          }
          break;
        default:
          handleRedirect(body);

      }
    } else {
      handled = listener != null;
      if (handled) {
        listener.onUrl(uri);
      }
    }
    return handled;
  }

  @MainThread
  private void handleRedirect(final String body) {
    // The host is URL-decoded, then Base64-decoded to UTF-8 JSON. A host that is not Base64 or a
    // parse failure is logged and leaves the action null, so nothing happens.
    final String decodedBody = Uri.decode(body);
    OfferWallAction offerWallAction = null;
    try {
      final String utf8 = ByteString.decodeBase64(decodedBody).utf8();
      offerWallAction = new Moshi.Builder().add(new OfferWallAdapter()).build()
          .adapter(OfferWallAction.class)
          .fromJson(utf8);
    } catch (IOException | RuntimeException e) {
      EventTracker.logError("Unable to parse " + decodedBody, e);
    }
    // Actions are dropped while no Listener is attached. Both redirect kinds record a click with
    // the controller before handing the target to the listener; the app store case also prefetches
    // the click URL through ApiClient.
    if (offerWallAction != null && listener != null) {
      if (offerWallAction instanceof OfferWallAction.BrowserRedirect) {
        OfferWallAction.BrowserRedirect browser = (OfferWallAction.BrowserRedirect) offerWallAction;
        controller.onOfferClicked();
        listener.onUrl(Uri.parse(browser.url));
      } else if (offerWallAction instanceof OfferWallAction.AppStoreRedirect) {
        OfferWallAction.AppStoreRedirect appStore = (OfferWallAction.AppStoreRedirect) offerWallAction;
        controller.onOfferClicked();
        listener.onStoreUrl(appStore.storeUrl);
        apiClient.prefetchUrl(appStore.clickUrl);
      } else if (offerWallAction instanceof OfferWallAction.OfferCompletion) {
        OfferWallAction.OfferCompletion completion = (OfferWallAction.OfferCompletion) offerWallAction;
        controller.handleReward(completion);
      } else {
        EventTracker.logError("Unknown SeldaRa redirect");
      }
    }
  }

  @MainThread
  private void loadConfig() {
    // Once -1 is reached, the config is not read again.
    if (getState() != -1) {
      setState(1);
      EventTracker.EXECUTOR.submit(new Runnable() {
        @Override
        public void run() {
          Runnable next;
          // The config is read off the main thread, and the result is posted back through the main
          // Looper because setState and loadPage touch the WebView, which must stay on the main
          // thread.
          if (SdkConfig.get(context).offerWallEnabled) {
            url = apiClient.buildWallUrl(sessionId);
            next = new Runnable() {
              @Override
              public void run() {
                loadPage();
              }
            };
          } else {
            next = new Runnable() {
              @Override
              public void run() {
                setState(-1);
              }
            };
          }
          new Handler(Looper.getMainLooper()).post(next);
        }
      });
    }
  }

  @WorkerThread
  private static String generateSessionId() {
    // Each of the 10 characters comes from SecureRandom.nextInt(36), an index into this
    // 36-character alphabet, giving 36^10 possible ids.
    final String alphabet = "ABCDEF012GHIJKL345MNOPQR678STUVWXYZ9";
    final StringBuilder sb = new StringBuilder();
    final Random r = new SecureRandom();
    for (int i = 0; i < 10; i++) {
      sb.append(alphabet.toCharArray()[r.nextInt(alphabet.toCharArray().length)]);
    }
    return sb.toString();
  }

  public int getState() {
    return state;
  }

  @MainThread
  public WebView open(final Listener listener) {
    // Only the first open after a close notifies the controller and sends offerWallOpened; a
    // repeated open merely swaps the listener.
    if (this.listener == null) {
      controller.onOpened();
      if (pendingRequest != null) {
        pendingRequest.cancel();
        pendingRequest = null;
      }
      pendingRequest = apiClient.getApiService().offerWallOpened();
      pendingRequest.enqueue(new Callback<Void>() {
        @Override
        public void onFailure(Call<Void> call, Throwable t) {
          pendingRequest = null;
        }

        @Override
        public void onResponse(Call<Void> call, Response<Void> response) {
          pendingRequest = null;
        }
      });
    }
    // Detaching first lets the caller add the returned view to a new container. The view is null
    // until loadPage has run.
    removeFromParent(webView);
    this.listener = listener;
    return webView;
  }

  public void setEnabled(final boolean enabled) {
    controller.setEnabled(enabled);
  }

  @MainThread
  public void close(final Listener listener) {
    // A close from any listener other than the current one is ignored. The reload resets the page
    // for the next open.
    if (this.listener == listener) {
      removeFromParent(webView);
      this.listener = null;
      controller.onClosed();
      webView.reload();
    }
  }

  @Override
  @MainThread
  public void onActive() {
    // Only the first activation starts loading; later activations in any other state do nothing.
    if (state == 0) {
      loadConfig();
    }
  }

  @Override
  public void onDetach() {
  }

  @SuppressLint("SetJavaScriptEnabled")
  @MainThread
  public void loadPage() {
    // Reused on later calls, so a reload only sets state 5 again and loads the current url.
    if (webView == null) {
      final WebView wv = new WebView(context);
      final WebSettings settings = wv.getSettings();
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        settings.setOffscreenPreRaster(true);
      }
      settings.setJavaScriptEnabled(true);
      wv.setWebChromeClient(new WebChromeClient() {
        @Override
        public void onProgressChanged(final WebView view, final int newProgress) {
          // While loading, treat the page as ready once it reports at least 10% progress.
          if (state == 5 && newProgress >= 10) {
            // Both this callback and onPageFinished check for state 5, so whichever fires first
            // moves it to 6 and the other does nothing.
            webView = view;
            setState(6);
          }
        }
      });
      wv.setWebViewClient(new WebViewClient() {
        @Override
        public void onPageFinished(final WebView view, final String url) {
          if (state == 5) {
            webView = view;
            setState(6);
          }
        }

        // Newer API levels call this overload with a request object; older ones call the String
        // overload below. Both share handleUrl, so returning true stops the WebView from loading
        // the link.
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
          return handleUrl(request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
          return handleUrl(url);
        }
      });
      webView = wv;
    }
    setState(5);
    webView.loadUrl(url);
  }

  public interface StateListener extends Data.Listener {
    void onReward(int amount);
  }

  public interface Listener {
    void onClose();

    void onUrl(final Uri uri);

    void onStoreUrl(final String uri);
  }

  /**
   * Registered only in handleRedirect, for reading; toJson always throws.
   */
  public static final class OfferWallAdapter {
    @FromJson
    OfferWallAction fromJson(Map<String, String> json) throws IOException {
      final Moshi moshi = new Moshi.Builder().build();
      Class<? extends OfferWallAction> clazz = null;
      // The "action" value chooses the subclass. For example, {"action":"appstore",...} becomes an
      // AppStoreRedirect. A missing key makes this switch throw, which handleRedirect catches and
      // logs.
      switch (json.get("action")) {
        case "reward":
          clazz = OfferWallAction.OfferCompletion.class;
          break;
        case "appstore":
          clazz = OfferWallAction.AppStoreRedirect.class;
          break;
        case "browser":
          clazz = OfferWallAction.BrowserRedirect.class;
          break;
      }
      if (clazz != null) {
        // The flat string map is written back to JSON and read again with a plain Moshi, so the
        // subclass's own fields are filled by the default adapter.
        String serialized = moshi.adapter(Map.class).toJson(json);
        return moshi.adapter(clazz).fromJson(serialized);
      }
      // Unknown actions yield null, which handleRedirect treats as nothing to do.
      return null;
    }

    @ToJson
    String toJson(OfferWallAction action) {
      throw new JsonDataException("Converting OfferWall to json is not supported");
    }
  }
}
