/*
 * Checks the static image URL helpers, how ImageData picks its path, and
 * ImageUtils.isContextActive, running on a plain Application.
 */
package com.fenroza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.fenroza.app.datamodel.ImageData;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Image urls as the feed and the image viewer use them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageUtilsTest {

    @Test
    public void urlVariants() {
        // The _WxH size suffix is stripped only when it ends the string, so the same url with .jpg
        // after it stays as it is.
        assertEquals("cdn/img", ImageUtils.removeSizeSuffix("cdn/img_640x480"));
        assertEquals("cdn/img_640x480.jpg", ImageUtils.removeSizeSuffix("cdn/img_640x480.jpg"));
        // toOptimalUrl puts _optimal before the extension.
        assertEquals("a/pic_optimal.jpg", ImageUtils.toOptimalUrl("a/pic.jpg"));
        // The extension comes back lower-cased and without the query.
        assertEquals("gif", TextFormatter.getFileExtension("https://x.example/a/anim.GIF?w=10"));
        // A dot only in a directory name yields an empty extension.
        assertEquals("", TextFormatter.getFileExtension("https://x.example/a.b/anim"));
    }

    @Test
    public void savedImageUsesItsUrlElseItsPath() {
        ImageData remote = new ImageData(JsonParser.parseString("{id: 3, image_url: 'https://x.example/p.jpg', path: '/sd/p.jpg'}")
                .getAsJsonObject(), true);
        ImageData local = new ImageData(JsonParser.parseString("{id: 4, image_url: '', path: '/sd/q.jpg'}")
                .getAsJsonObject(), false);

        // A non-empty image_url wins over path, while an empty one falls back to path.
        assertEquals("https://x.example/p.jpg", remote.getPath());
        assertEquals("/sd/q.jpg", local.getPath());
    }

    @Test
    public void loadsSkipFinishedScreens() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(ImageUtils.isContextActive(activity));
        activity.finish();
        // A finished activity counts as inactive, but its application context is still active.
        assertFalse(ImageUtils.isContextActive(activity));
        assertTrue(ImageUtils.isContextActive(activity.getApplicationContext()));
    }
}
