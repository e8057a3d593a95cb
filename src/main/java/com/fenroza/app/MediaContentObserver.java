package com.fenroza.app;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * Watches the device's images while a screen is started (MainActivity registers observer on
 * start and unregisters it on stop) and tells its listener: a new image is onMediaAdded, a
 * change with no uri (a whole reset of the store) is onMediaStoreReset.
 */
public class MediaContentObserver {

    public interface Listener {
        void onMediaAdded();

        void onMediaStoreReset();
    }

    public final WeakReference<Context> contextRef;
    public final ContentObserver observer;

    public MediaContentObserver(Context context, final Listener listener) {
        this.contextRef = new WeakReference<>(context);
        this.observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                if (uri == null) {
                    listener.onMediaStoreReset();
                } else {
                    listener.onMediaAdded();
                }
            }
        };
    }
}
