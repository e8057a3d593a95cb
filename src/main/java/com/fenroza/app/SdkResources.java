/*
 * Nested classes mirror R's layout and id groups, so code written against an R shaped like this
 * one resolves each name to the app's value. Each field copies the app's R field of the same name.
 * A renamed or removed resource in the app therefore breaks compilation here, not at runtime.
 */
package com.fenroza.app;

import com.makefriends.status.video.R;

/**
 * The resource names the GIF SDK (com.zenrizo.sdk) reads as an R of its own, handed on to the app's R.
 */
public final class SdkResources {

    private SdkResources() {
    }

    public static final class layout {
        public static final int activity_gif = R.layout.activity_gif;
        public static final int activity_main = R.layout.activity_main;
        public static final int popup = R.layout.popup;
    }

    /**
     * Names keep the exact spelling of the app's R, including BACk_SPACE_IMAGE_BUTTON, since each
     * must match a field there.
     */
    public static final class id {
        public static final int BACk_SPACE_IMAGE_BUTTON = R.id.BACk_SPACE_IMAGE_BUTTON;
        public static final int CLEAR_SEARCH_IMAGE_BUTTON = R.id.CLEAR_SEARCH_IMAGE_BUTTON;
        public static final int SEARCH_BAR_EDIT_TEXT = R.id.SEARCH_BAR_EDIT_TEXT;
        public static final int emoji_btn = R.id.emoji_btn;
        public static final int emojicon_edit_text = R.id.emojicon_edit_text;
        public static final int fab = R.id.fab;
        public static final int gifFullImageView = R.id.gifFullImageView;
        public static final int gifImageView = R.id.gifImageView;
        public static final int progress = R.id.progress;
        public static final int root_view = R.id.root_view;
        public static final int search_layout = R.id.search_layout;
        public static final int toolbar = R.id.toolbar;
        public static final int zenrizoUISDK = R.id.zenrizoUISDK;
    }
}
