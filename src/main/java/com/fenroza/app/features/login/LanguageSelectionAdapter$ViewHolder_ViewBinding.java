/*
 * Fills the five view fields of a LanguageSelectionAdapter.ViewHolder from its item view, and
 * clears them again. The constructor looks up each view by id through ButterKnife's Utils, which
 * fails if a view is missing or has another type. The quoted field name is used in that error.
 * unbind can run only once: it drops the target first, so a second call finds null and throws.
 */
package com.fenroza.app.features.login;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.fenroza.app.custom.widgets.RoundedCornerImageView;
import butterknife.internal.Utils;
import com.makefriends.status.video.R;

public class LanguageSelectionAdapter$ViewHolder_ViewBinding implements Unbinder {
    private LanguageSelectionAdapter.ViewHolder target;

    public LanguageSelectionAdapter$ViewHolder_ViewBinding(LanguageSelectionAdapter.ViewHolder target, View source) {
        this.target = target;

        target.imageViewLanguage = Utils.findRequiredViewAsType(source, R.id.imageView_Language, "field 'imageViewLanguage'", RoundedCornerImageView.class);
        target.imageViewSelectionDot = Utils.findRequiredViewAsType(source, R.id.imageView_Selection_Dot, "field 'imageViewSelectionDot'", ImageView.class);
        target.textViewLanguageName = Utils.findRequiredViewAsType(source, R.id.textView_LanguageName, "field 'textViewLanguageName'", TextView.class);
        target.textViewUsersCount = Utils.findRequiredViewAsType(source, R.id.textView_UsersCount, "field 'textViewUsersCount'", TextView.class);
        target.imgaviewUsersCount = Utils.findRequiredViewAsType(source, R.id.imgaview_UsersCount, "field 'imgaviewUsersCount'", ImageView.class);
    }

    @Override
    public void unbind() {
        LanguageSelectionAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before the fields, so a repeated call cannot reach the holder
        // again.
        this.target = null;

        target.imageViewLanguage = null;
        target.imageViewSelectionDot = null;
        target.textViewLanguageName = null;
        target.textViewUsersCount = null;
        target.imgaviewUsersCount = null;
    }
}
