/*
 * Retrofit service: two POST calls send a request object as the body and get typed responses, and
 * one GET fetches raw bytes from any full URL.
 */
package com.obvalix.android.util;

import com.obvalix.android.api.GetCategoriesRequest;
import com.obvalix.android.api.GetCategoriesResponse;
import com.obvalix.android.api.GetItemsRequest;
import com.obvalix.android.api.GetItemsResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiInterface {

    @POST("getcategories")
    Call<GetCategoriesResponse> getCategories(@Body GetCategoriesRequest request);

    @POST("getitems")
    Call<GetItemsResponse> getItems(@Body GetItemsRequest request);

    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String url);


}
