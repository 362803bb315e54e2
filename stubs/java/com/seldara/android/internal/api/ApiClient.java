/*
 * Stand-in for the SeldaRa SDK's ApiClient (an ad service, not part of this project): Retrofit and
 * OkHttp calls to the SeldaRa server, whose base URL SdkConfig reads from the setting
 * seldara_api_url.
 */
package com.seldara.android.internal.api;

import android.content.Context;

import com.seldara.android.internal.EventTracker;
import com.seldara.android.internal.SdkConfig;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;

public class ApiClient {
  private final HttpUrl baseUrl;
  private final OkHttpClient client = new OkHttpClient();
  private final ApiService apiService;

  public ApiClient(Context context) {
    baseUrl = HttpUrl.get(SdkConfig.get(context).apiUrl);
    apiService = new Retrofit.Builder().baseUrl(baseUrl).client(client).build().create(ApiService.class);
  }

  public ApiService getApiService() {
    return apiService;
  }

  /** The offer wall page of a session. */
  public String buildWallUrl(String sessionId) {
    return baseUrl.newBuilder().addPathSegment("offerwall").addQueryParameter("session", sessionId).build().toString();
  }

  /** Requests the URL in the background, so the server counts the click; the answer is dropped. */
  public void prefetchUrl(final String url) {
    client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        EventTracker.logError("Could not fetch " + url, e);
      }

      @Override
      public void onResponse(Call call, Response response) {
        response.close();
      }
    });
  }
}
