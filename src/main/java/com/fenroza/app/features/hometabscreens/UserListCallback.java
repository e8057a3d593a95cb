/*
 * On a passing response, builds one User per element of the "users" array in response order and
 * gives the list to the activity's friendsTab. Failures and non-passing responses leave the tab as
 * it is.
 */
package com.fenroza.app.features.hometabscreens;

import com.google.gson.JsonArray;
import com.fenroza.app.ApiResponse;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.datamodel.User;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class UserListCallback implements Callback {
    final HomeTabScreenActivity activity;

    public UserListCallback(HomeTabScreenActivity homeActivity) {
        super();
        this.activity = homeActivity;
    }

    public final void success(Object o, Response response) {
        ApiResponse apiResp = (ApiResponse) o;
        if (!FenrozaApiClient.isPassResponse(apiResp, response)) {
            return;
        }
        ArrayList<User> userList = new ArrayList<>();
        JsonArray jsonUsers = apiResp.getAsJsonObject().getAsJsonArray("users");
        for (int i = 0; i < jsonUsers.size(); i++) {
            userList.add(i, new User(jsonUsers.get(i).getAsJsonObject()));
        }

        // An empty array still reaches the tab as an empty list.
        this.activity.friendsTab.setUserData(userList);
    }

    public final void failure(RetrofitError error) {
    }
}
