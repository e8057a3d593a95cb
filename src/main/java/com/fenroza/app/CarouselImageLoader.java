/*
 * A caller primes the static currentIndex and currentItem with the first item that has a URL, then
 * calls loadImage. Each download runs on a new thread and posts loadNext to the main looper, which
 * either starts the next item with a URL or calls the listener, so only one download runs at a
 * time.
 */
package com.fenroza.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import in.netcore.smartechfcm.carousel.CarouselItem;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads the carousel items' images one after the other, keeps each in the app's image folder
 * (BitmapUtils.saveBitmapToDir) and tells the listener once every image was tried. An image that
 * fails to download leaves its item without a path, so the placeholder shows in its slot.
 */
class CarouselImageLoader {
    interface ImageLoadListener {
        void onLoadComplete();
    }

    /**
     * Static, so every loader shares it; it holds the index of the item being fetched and names
     * its saved file, e.g. index 2 gives carouselImage2.
     */
    static int currentIndex;
    final ArrayList<CarouselItem> items;
    CarouselItem currentItem;
    private final Context context;
    private final ImageLoadListener listener;
    /**
     * Starts at the number of items with a URL and drops by one per finished attempt, whether or
     * not it succeeded.
     */
    private int remaining;

    CarouselImageLoader(Context context, ArrayList<CarouselItem> items, int count, ImageLoadListener listener) {
        this.context = context;
        this.items = items;
        this.remaining = count;
        this.listener = listener;
    }

    void loadImage(final String imageUrl) {
        // Captured before the thread starts, so the result lands on the item this call was for.
        final CarouselItem item = currentItem;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = download(imageUrl);
                if (bitmap != null) {
                    String name = "carouselImage" + currentIndex;
                    item.imagePath = BitmapUtils.saveBitmapToDir(context, bitmap, name);
                    item.imageName = name;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadNext();
                    }
                });
            }
        }).start();
    }

    private void loadNext() {
        remaining--;
        // Example: URLs on items 0 and 2 give remaining 2; after item 0 it is 1, the scan skips
        // empty item 1 and loads 2; after item 2 it is 0, so the loop stops and the listener
        // fires.
        for (int i = currentIndex + 1; remaining > 0 && i < items.size(); i++) {
            if (!TextUtils.isEmpty(items.get(i).imageUrl)) {
                currentIndex = i;
                currentItem = items.get(i);
                loadImage(currentItem.imageUrl);
                return;
            }
        }
        listener.onLoadComplete();
    }

    /**
     * A malformed URL, an HTTP failure or an I/O error is logged and gives null, as does data that
     * decodeStream cannot decode.
     */
    private static Bitmap download(String imageUrl) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e("Carousel", "Unable to download image: " + e.getMessage());
            return null;
        }
    }
}
