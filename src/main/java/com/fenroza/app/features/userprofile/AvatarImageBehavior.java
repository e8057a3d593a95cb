/*
 * Shrinks and slides a circular avatar as an AppBarLayout moves inside a CoordinatorLayout. On the
 * first dependent change it caches the avatar's size and position and the bar's height. After
 * that, it maps each bar position to a percentage capped at 100, which scales the size and the
 * position linearly toward the minimum size and offsets read from XML.
 */
package com.fenroza.app.features.userprofile;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import com.makefriends.status.video.R;
import com.fenroza.app.custom.widgets.CircularImageView;

public class AvatarImageBehavior extends CoordinatorLayout.Behavior {
    private int avatarX;
    private int avatarY;
    private int parentHeight;
    private float collapsedTop;
    private float minSize;
    private float xRange;
    private float yRange;
    private float sizeRange;
    private float scrollRange;
    /**
     * The starting geometry is captured once, on the first callback. Later layout changes to the
     * avatar are not read again.
     */
    private boolean initialized=false;
    private float offsetX;
    private float offsetY;
    private int avatarSize;

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        CircularImageView avatar = (CircularImageView) child;

        if (!initialized) {
            avatarSize = avatar.getHeight();
            avatarX = (int) avatar.getX();
            avatarY = (int) avatar.getY();
            parentHeight = dependency.getHeight();
            scrollRange = this.parentHeight - this.collapsedTop;
            sizeRange = this.avatarSize - this.minSize;
            xRange = this.avatarX - this.offsetX;
            yRange = this.avatarY - this.offsetY;
            initialized = true;
        }

        // Example: a bar height of 600 and collapsedTop of 100 give a scrollRange of 500. A bar y
        // of -250 gives a currentTop of 350, so the percentage is 250*100/500 = 50. With an avatar
        // of 200 and a minSize of 80, sizeDiff is 60 and the avatar becomes 140 square.
        float currentTop = parentHeight + dependency.getY();
        // Clamping at collapsedTop caps the percentage at 100, so shrinking stops at minSize and
        // the offset position.
        currentTop = currentTop<collapsedTop?collapsedTop:currentTop;
        float percentage = (parentHeight - currentTop) * 100 / scrollRange;

        float sizeDiff = sizeRange*percentage/100;
        CoordinatorLayout.LayoutParams lp =  (CoordinatorLayout.LayoutParams) avatar.getLayoutParams();
        lp.width= (int) (avatarSize-sizeDiff);
        lp.height= (int) (avatarSize-sizeDiff);
        avatar.setLayoutParams(lp);

        float xDiff = xRange*percentage/100;
        float yDiff = yRange*percentage/100;

        avatar.setX(avatarX-xDiff);
        avatar.setY(avatarY-yDiff);

        return true;
    }

    public AvatarImageBehavior(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Index 0 holds minSize, 1 collapsedTop, 2 offsetX and 3 offsetY. Each missing
            // attribute defaults to 0.
            TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.AvatarImageBehavior);
            // Indices into the AvatarImageBehavior styleable
            this.offsetX = styles.getDimension(2, 0.0f);
            this.offsetY = styles.getDimension(3, 0.0f);
            this.minSize = styles.getDimension(0, 0.0f);
            this.collapsedTop = styles.getDimension(1, 0.0f);
            styles.recycle();
        }
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // Only AppBarLayout dependencies trigger onDependentViewChanged.
        return dependency instanceof AppBarLayout;
    }
}
