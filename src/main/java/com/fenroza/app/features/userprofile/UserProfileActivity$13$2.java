package com.fenroza.app.features.userprofile;

import android.view.View;
import android.widget.PopupWindow;

import com.fenroza.app.ViewUtils;

/**
 * Fades the backdrop out when the notify-me training popup is dismissed.
 */
final class UserProfileActivity$13$2 implements android.widget.PopupWindow.OnDismissListener {
    final UserProfileActivity$13 parent;
    final View view;

    UserProfileActivity$13$2(UserProfileActivity$13 userprofileactivity$13, View view1) {
        parent = userprofileactivity$13;
        view = view1;
    }

    public final void onDismiss() {
        ViewUtils.fadeOut(view);
    }
}
