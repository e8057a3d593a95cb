/*
 * Builds a Google Static Maps URL centred on a coordinate and sized to the target view, downloads
 * the image on an AsyncTask, and sets it on that view. loadStaticMap must run on the main thread
 * because it reads view sizes and starts the task. downloadBitmap runs in the background, and
 * onPostExecute applies the result back on the main thread.
 */
package com.fenroza.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Utility class for loading static Google Maps images.
 * 
 * Usage:
 * StaticMapLoader.loadStaticMap(lat, long, imageView);
 */
public final class StaticMapLoader {

    public static void loadStaticMap(double lat, double lng, ImageView imageView) {
        StringBuilder sb = new StringBuilder("https://maps.google.com/maps/api/staticmap?center=");

        sb.append(lat);
        sb.append(",");
        sb.append(lng);

        // Measured size is 0 before layout, so either side falls back to 200. Example: an
        // unmeasured view with lat 1.5 and lng 2.0 requests
        // center=1.5,2.0&zoom=15&size=200x200&sensor=false.
        int w = imageView.getMeasuredWidth();
        int h = imageView.getMeasuredHeight();
        w = w == 0 ? 200 : w;
        h = h == 0 ? 200 : h;

        sb.append("&zoom=15")
                .append("&size=" + w + "x" + h)
                .append("&sensor=false");

        new StaticMapTask(imageView).execute(sb.toString());
    }

    /**
     * Returns null when the request or the decoding throws, or when BitmapFactory cannot decode
     * the stream; the connection is disconnected in every case.
     */
    static Bitmap downloadBitmap(String url) throws IOException {
        HttpURLConnection urlConnection = null;
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            urlConnection = (HttpURLConnection) new URL(url)
                    .openConnection();
            urlConnection.connect();
            inputStream = urlConnection.getInputStream();
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null)
                inputStream.close();
            if (urlConnection != null) urlConnection.disconnect();
        }
        return bitmap;
    }

    static final class StaticMapTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        StaticMapTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap map = null;
            try {
                map = downloadBitmap(urls[0]);
            } catch (IOException e) {
                // no map is shown when the download fails
            }
            return map;
        }

        // Sets the Bitmap returned by doInBackground
        @Override
        protected void onPostExecute(Bitmap result) {
            // A null result leaves the view's current image unchanged.
            if (result != null)
                imageView.setImageBitmap(result);
        }
    }
}
