/*
 * Stand-in for the SeldaRa SDK's server API (an ad service, not part of this project): the calls
 * the SDK's files make, as Retrofit declares them.
 */
package com.seldara.android.internal.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiService {
  @POST("offerwall/opened")
  Call<Void> offerWallOpened();

  @Streaming
  @GET
  Call<ResponseBody> download(@Url String url);
}
