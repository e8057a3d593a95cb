/*
 * Builds and caches one inflated view per user id, each showing that user's profile picture loaded
 * as a circle. getOrCreateView inflates a view on the first request for an id and returns the same
 * cached view afterwards. The public settings (layout, border, click listener) and the size chosen
 * in the constructor therefore only shape views built after they are set. removeView drops the
 * cache entry, so the next request for that id builds a new view.
 */
package com.fenroza.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenroza.app.datamodel.User;
import com.makefriends.status.video.R;

import java.util.HashMap;

public final class OnlineUserViewFactory {

    private static int sizeState = -1;
    private int circleSize = 0;
    private int margin = 0;
    private boolean sizeOverride = false;

    HashMap<String, View> viewsByUserId = new HashMap<>();

    public View.OnClickListener clickListener;
    public int layoutRes = R.layout.online_user_circle;
    public boolean showBorder = false;

    public OnlineUserViewFactory() {
    }

    /**
     * Only this constructor turns on the size override, and circleSize is passed through
     * PixelUtils.toPixels before it is stored.
     */
    public OnlineUserViewFactory(Context context, int circleSize) {
        this.circleSize = PixelUtils.toPixels(context, circleSize);
        sizeState = 0;
        sizeOverride = true;
    }

    public static void resetSizeState() {
        sizeState = 0;
    }

    public final View removeView(String userId) {
        return viewsByUserId.remove(userId);
    }

    /**
     * A repeated id returns the cached view, even if the user's picture or the factory settings
     * have changed since it was built.
     */
    public final View getOrCreateView(Context context, User onlineUser) {
        if (viewsByUserId.containsKey(onlineUser.id)) {
            return viewsByUserId.get(onlineUser.id);
        }

        View view = LayoutInflater.from(context).inflate(layoutRes, null);
        ImageView pic = view.findViewById(R.id.online_user_pic);
        // The cast assumes the picture's parent in the inflated layout is a FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pic.getLayoutParams();
        if (sizeOverride) {
            if (circleSize != 0) {
                layoutParams.height = circleSize;
                layoutParams.width = layoutParams.height;
                if (layoutRes == R.layout.online_user_circle) {
                    layoutParams.rightMargin = PixelUtils.toPixels(context, 2);
                }
            }
            pic.setLayoutParams(layoutParams);
        }
        if (showBorder) {
            pic.setBackgroundResource(R.drawable.bg_oval_white);
            pic.setPadding(2, 2, 2, 2);
        }
        if (clickListener != null) {
            pic.setOnClickListener(clickListener);
        }
        ImageUtils.loadUrlCircleInto(context, onlineUser.profilePicture, pic);

        viewsByUserId.put(onlineUser.id, view);
        return view;
    }
}
