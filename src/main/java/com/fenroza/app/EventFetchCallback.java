/*
 * Handles the reply to the single-event fetch started in EventMetaActivity.onCreate. On a passing
 * reply it takes the first entry of the "events" array, stores it as the activity's event and
 * calls onEventLoaded. An empty array shows a not-found toast and closes the screen. On a failing
 * reply it reads the "error" field and, for the two privacy codes it knows, shows a
 * PrivacyErrorDialog whose OK closes the activity.
 */
package com.fenroza.app;

import com.google.gson.JsonPrimitive;
import com.google.gson.JsonArray;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.datamodel.Event;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

final class EventFetchCallback implements Callback {

    /**
     * The screen this callback fills or closes; PrivacyErrorDialog also reaches the activity
     * through this field.
     */
    final EventMetaActivity activity;

    EventFetchCallback(EventMetaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success(Object o, Response response) {
        ApiResponse apiResponse = (ApiResponse) o;
        if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
            JsonArray data = apiResponse.getAsJsonObject().getAsJsonArray("events");
            // Only the first event is used; any further entries in the array are ignored.
            if (data.size() == 0) {
                FenrozaApp.showToast(activity, activity.getString(R.string.toast_event_not_found));
                activity.finish();
                // Passing 0, 0 closes the screen with no exit animation.
                activity.overridePendingTransition(0, 0);
            } else {
                activity.event = new Event(data.get(0).getAsJsonObject());
                // Must run after event is set, because onEventLoaded reads it.
                activity.onEventLoaded();
            }
        } else {
            JsonPrimitive errorCode = apiResponse.getAsJsonObject().getAsJsonPrimitive("error");
            // A failing reply with no "error" field shows nothing.
            if (errorCode != null) {
                String errorCodeString = errorCode.getAsString();
                OkGotItDialog dialog = new PrivacyErrorDialog(EventFetchCallback.this, activity);
                if ("NO_INVITE".equals(errorCodeString)) {
                    dialog.showMessage(activity.getString(R.string.event_privacy_not_invited_header), activity.getString(R.string.event_privacy_not_invited_info));
                } else if ("COLLEGE_MISMATCH".equals(errorCodeString)) {
                    dialog.showMessage(activity.getString(R.string.event_privacy_not_from_college_popup_header), activity.getString(R.string.event_privacy_not_from_college_popup_info));
                }
            }
        }
    }

    @Override
    public void failure(RetrofitError error) {

    }
}
