/*
 * Opens the location picker when the location row is tapped.
 */
package com.fenroza.app.features.posts.create;

import android.content.Intent;
import android.view.View;

import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.features.events.create.LocationPickerActivity;

final class LocationLayoutClickListener implements View.OnClickListener {
    final CreatePostRecoActivity activity;

    LocationLayoutClickListener(CreatePostRecoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The interaction is recorded before the picker is launched.
        FenrozaApp.markInteraction();
        Intent intent = new Intent(activity, LocationPickerActivity.class);
        // Request code 80 identifies the location picker's result when it returns to the activity.
        activity.startActivityForResult(intent, 80);
    }
}
