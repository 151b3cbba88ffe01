package com.obvalix.android.util;

import com.obvalix.android.MyApplication;
import com.obvalix.android.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the ApiInterface once, with Gson, against the server named by the string resource
 * api_base_url.
 */
public class ApiClient {

    private static ApiInterface apiService;

    public static ApiInterface getApiService() {
        if (apiService == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(MyApplication.getAppContext().getString(R.string.api_base_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            apiService = retrofit.create(ApiInterface.class);
        }
        return apiService;
    }
}
