/*
 * Copies generated resource ids into named constants, so a view removed from or renamed in the
 * carousel layout fails compilation here instead of silently going unset in the notification.
 */
package com.fenroza.app;

import com.makefriends.status.video.R;

/**
 * The layout and view ids of the carousel notification, gathered for CarouselNotificationManager's
 * RemoteViews.
 */
final class CarouselResources {
    static final class LayoutIds {
        static final int layout_carousel = R.layout.layout_carousel;
    }

    /**
     * Every id here must belong to layout_carousel, because the RemoteViews calls target views
     * inside that inflated layout only.
     */
    static final class ViewIds {
        static final int ivArrowLeft = R.id.ivArrowLeft;
        static final int ivArrowRight = R.id.ivArrowRight;
        static final int ivCarouselAppIcon = R.id.ivCarouselAppIcon;
        static final int ivImageLeft = R.id.ivImageLeft;
        static final int ivImageRight = R.id.ivImageRight;
        static final int llLeftItemLayout = R.id.llLeftItemLayout;
        static final int llRightItemLayout = R.id.llRightItemLayout;
        static final int tvCarouselContent = R.id.tvCarouselContent;
        static final int tvCarouselTitle = R.id.tvCarouselTitle;
        static final int tvLeftDescriptionText = R.id.tvLeftDescriptionText;
        static final int tvLeftTitleText = R.id.tvLeftTitleText;
        static final int tvRightDescriptionText = R.id.tvRightDescriptionText;
        static final int tvRightTitleText = R.id.tvRightTitleText;
    }
}
