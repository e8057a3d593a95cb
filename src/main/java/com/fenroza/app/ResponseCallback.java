/*
 * Adapts a Retrofit callback: success casts the result to ApiResponse and passes it to
 * handleResponse, which subclasses override. By default both handleResponse and failure do
 * nothing.
 */
package com.fenroza.app;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class ResponseCallback implements Callback {
    public String name;

    public ResponseCallback(String statsName) {
        this.name = statsName;
    }

    @Override
    public void success(Object result, Response response) {
        ApiResponse apiResponse = (ApiResponse) result;
        handleResponse(apiResponse);
    }

    public void handleResponse(ApiResponse apiResponse) {
    }

    @Override
    public void failure(RetrofitError error) {
    }
}
