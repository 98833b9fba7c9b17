/*
 * Retrofit endpoint that posts a plain-text string body to the server root with fixed headers.
 */
package com.smart.utilitty.clean;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ApiService {
  @POST("/")
  @Headers({"Content-Type: text/plain", "X-TARGET: 708"} )
  Call<Object> sendFeed(@Body String feed);
}
