/*
 * An OK dialog that EventFetchCallback shows when an event fetch is refused. Pressing OK closes
 * the event screen with no animation, first opening EventsListActivty when the activity's
 * shouldNavigateBack flag is set.
 */
package com.fenroza.app;

import android.content.Context;
import android.content.Intent;

import com.fenroza.app.features.events.EventsListActivty;

final class PrivacyErrorDialog extends OkGotItDialog {

    final EventFetchCallback callback;

    PrivacyErrorDialog(EventFetchCallback callback, Context context) {
        super(context);
        this.callback = callback;
    }

    @Override
    public final void onOkClicked() {
        if (callback.activity.shouldNavigateBack) {
            Intent intent = new Intent(callback.activity, EventsListActivty.class);
            callback.activity.startActivity(intent);
        }
        callback.activity.finish();
        callback.activity.overridePendingTransition(0, 0);
    }
}
