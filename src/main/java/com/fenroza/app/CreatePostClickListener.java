/*
 * Opens the image picker when the friends tab's create-post button is tapped. The screen's context
 * must be an Activity for the cast.
 */
package com.fenroza.app;

import android.app.Activity;
import android.view.View;

final class CreatePostClickListener implements View.OnClickListener {
    final FriendsTabScreen screen;

    CreatePostClickListener(FriendsTabScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void onClick(View view) {
        ImagePickerUtils.launchImagePicker((Activity) screen.getContext());
    }
}
