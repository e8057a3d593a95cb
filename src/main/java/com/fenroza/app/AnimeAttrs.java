package com.fenroza.app;

import com.makefriends.status.video.R;

/**
 * Attribute sets of the project's own views, for obtainStyledAttributes. Each array lists its
 * attributes in the index order the view reads them (ids ascending, as declared in
 * attrs_coreB.xml).
 */
public final class AnimeAttrs {

    private AnimeAttrs() {
    }

    public static final class Styleable {
        /** 0 mentions enabled. */
        public static final int[] MentionEditText = {R.attr.mentionEnabled};
        /** 0 animation, 1 limit, 2 only when idle, 3 once, 4 children. */
        public static final int[] AnimeListView = {R.attr.alvAnimation, R.attr.alvLimit, R.attr.alvWhenIdle,
                R.attr.alvOnce, R.attr.alvChildren};

        private Styleable() {
        }
    }

    public static final class BehaviorStyleables {
        /** 0 alignment, 1 size, 2 text length, 3 text start. */
        public static final int[] Emojicon = {R.attr.emojiconAlignment, R.attr.emojiconSize,
                R.attr.emojiconTextLength, R.attr.emojiconTextStart};
        /** 0 direction, 1 ratio. */
        public static final int[] ProportionalLayout = {R.attr.plDirection, R.attr.plRatio};
        /** 0 track ... 12 right text, as ThreeSwitch reads them. */
        public static final int[] Switch = {R.attr.tsTrack, R.attr.tsSelectedTextColor, R.attr.tsUnselectedTextColor,
                R.attr.tsMinHeight, R.attr.tsMinWidth, R.attr.tsTextMargin, R.attr.tsThumbPadding, R.attr.tsTextSize,
                R.attr.tsThumb, R.attr.tsState, R.attr.tsTextCenter, R.attr.tsTextLeft, R.attr.tsTextRight};
        /** 0 min size, 1 collapsed top, 2 offset x, 3 offset y. */
        public static final int[] AvatarImageBehavior = {R.attr.aibMinSize, R.attr.aibCollapsedTop,
                R.attr.aibOffsetX, R.attr.aibOffsetY};

        private BehaviorStyleables() {
        }
    }
}
