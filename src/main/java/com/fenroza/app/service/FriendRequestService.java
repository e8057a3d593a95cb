/*
 * Sends a friend request for the user ID carried in a push-notification intent and shows a
 * confirmation toast when the API reports a pass. The event is logged before the call, and
 * failures produce no feedback.
 */
package com.fenroza.app.service;

import android.content.Context;
import android.content.Intent;

import com.fenroza.app.BaseIntentService;
import com.fenroza.app.ApiResponse;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.application.FenrozaApp;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FriendRequestService extends BaseIntentService
{
  public static void start(Context context, Intent intent)
  {
    // Passes the intent to enqueueWork with job id 1008 so that handleIntent receives it.
    enqueueWork(context, FriendRequestService.class, 1008, intent); // Starts this service
  }

  @Override public final void handleIntent(Intent intent)
  {
    /* Add as Friend flow from push notification  */
    String userId = intent.getStringExtra("argUserID");
    FenrozaApp.logEvent("PushNotif_Add as friend");
    // The true flag and empty string are sent as given; only a passing response leads to the
    // toast.
    FenrozaApiClient.getApi().requestAddaChatFromFriendSuggest(userId, true, "", new Callback()
    {
      @Override public void success(final Object o, final Response response)
      {
        final ApiResponse res = (ApiResponse) o;
        if (FenrozaApiClient.isPassResponse(res, response))
        {
          FenrozaApp.showToast(FriendRequestService.this, R.string.friend_request_sent_toast);
        }

      }

      @Override public void failure(RetrofitError retrofitError)
      {

      }
    });
  }
}
