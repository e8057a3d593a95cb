/*
 * Glide calls onResourceReady with the loaded bitmap, which is written into the RemoteViews given
 * at construction before the given notification is posted again. The picture therefore appears
 * only if that notification displays these views.
 */
package com.fenroza.app;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.RemoteViews;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.makefriends.status.video.R;

/**
 * Puts the suggested user's picture into the friend-suggestion notification once it is loaded,
 * and shows the notification again (id 1000) with it.
 */
public class NotificationImageCallback extends SimpleTarget<Bitmap> {
    private final Context context;
    private final RemoteViews views;
    private final Notification notification;

    public NotificationImageCallback(Context context, RemoteViews views, Notification notification) {
        this.context = context;
        this.views = views;
        this.notification = notification;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        views.setImageViewBitmap(R.id.suggested_user_picture, resource);
        // A null tag with id 1000 replaces any notification already shown under that tag and id.
        NotificationManagerCompat.from(context).notify(null, 1000, notification);
    }
}
