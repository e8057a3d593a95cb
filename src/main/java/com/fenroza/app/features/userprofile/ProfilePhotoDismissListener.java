package com.fenroza.app.features.userprofile;

import android.view.View;
import android.widget.PopupWindow;

import com.fenroza.app.ViewUtils;

/**
 * Fades the backdrop out when the notify-me training popup is dismissed.
 */
final class ProfilePhotoDismissListener implements android.widget.PopupWindow.OnDismissListener {
    final UserProfileCallback parent;
    final View view;

    ProfilePhotoDismissListener(UserProfileCallback callback, View backdrop) {
        parent = callback;
        view = backdrop;
    }

    public final void onDismiss() {
        ViewUtils.fadeOut(view);
    }
}
