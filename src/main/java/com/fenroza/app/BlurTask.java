/*
 * Holds only a weak reference to the view, so a pending blur does not keep the view alive; if the
 * view is gone by then, or no snapshot was taken, the callback is never called.
 */
package com.fenroza.app;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Snapshots a view on the calling thread, blurs the snapshot in the background and hands the
 * result to the callback on the main thread.
 */
public final class BlurTask {

    public interface Callback {
        void done(BitmapDrawable drawable);
    }

    private final Resources resources;
    private final BlurOptions options;
    private final Callback callback;
    private final WeakReference<View> viewRef;
    private final Bitmap bitmap;

    public BlurTask(View target, BlurOptions options, Callback callback) {
        this.resources = target.getResources();
        this.options = options;
        this.callback = callback;
        this.viewRef = new WeakReference<>(target);
        target.setDrawingCacheEnabled(true);
        // Discards any cached drawing, so getDrawingCache renders a fresh snapshot at low quality.
        target.destroyDrawingCache();
        target.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        bitmap = target.getDrawingCache();
    }

    public void execute() {
        // THREAD_POOL_EXECUTOR lets this blur run beside other AsyncTasks instead of waiting in
        // the default serial queue.
        new AsyncTask<Void, Void, BitmapDrawable>() {
            @Override
            protected BitmapDrawable doInBackground(Void... params) {
                View view = viewRef.get();
                if (view == null || bitmap == null) {
                    return null;
                }
                return new BitmapDrawable(resources, BlurProcessor.blur(view.getContext(), bitmap, options));
            }

            @Override
            protected void onPostExecute(BitmapDrawable drawable) {
                // A null callback or a null result ends the task silently.
                if (callback != null && drawable != null) {
                    callback.done(drawable);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
