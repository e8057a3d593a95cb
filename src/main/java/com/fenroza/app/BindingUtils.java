package com.fenroza.app;

import android.view.View;

import butterknife.internal.Utils;

/**
 * View lookups of the referral *_ViewBinding classes, handed on to ButterKnife's runtime Utils.
 */
public final class BindingUtils {

    private BindingUtils() {
    }

    public static <T> T findRequiredViewAsType(View source, int id, String who, Class<T> cls) {
        return Utils.findRequiredViewAsType(source, id, who, cls);
    }
}
