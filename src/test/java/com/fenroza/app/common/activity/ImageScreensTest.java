/*
 * Runs the two picture screens from intents. The cropper is given a 400 by 300 PNG and a fixed 2:1
 * ratio, and must return a cropped file at that ratio. The viewer is given a mixed list of two
 * photos and must open on the second. findButton locates the cropper's action by walking its views
 * rather than by id.
 */
package com.fenroza.app.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** The picture screens: cropping a picked photo to the asked ratio, and viewing a post's photos. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageScreensTest {

    @Test
    public void croppedPhotoComesBackAtTheFixedRatio() throws Exception {
        // The picked photo is written as a real file in the cache directory so the cropper can
        // open it from a file URI.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // 400 by 300 is 4:3, so a result at 2:1 shows that the crop really applied the ratio.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageCropperActivity.class)
                .setData(Uri.fromFile(picked))
                .putExtra("ar_fixed", true).putExtra("ar_x", 2).putExtra("ar_y", 1);
        ActivityController<ImageCropperActivity> controller = Robolectric.buildActivity(ImageCropperActivity.class, intent).setup();
        ImageCropperActivity activity = controller.get();

        // The first Button found depth-first under the content view is taken as the crop action.
        findButton((ViewGroup) activity.findViewById(android.R.id.content)).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri cropped = shadowOf(activity).getResultIntent().getData();
        assertNotNull(cropped);
        Bitmap result = BitmapFactory.decodeFile(cropped.getPath());
        // Width over height must be 2.0 within 0.05; for a result 400 pixels wide, that allows
        // heights from about 195 to 205.
        assertEquals(2.0, result.getWidth() / (double) result.getHeight(), 0.05);
    }

    @Test
    public void photoListOpensAtTheTappedPhoto() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewerActivity.class)
                .putExtra("key_multiple_image_list",
                        "[\"https://img.example/a.jpg\", {\"id\": 7, \"image_url\": \"\", \"path\": \"/sdcard/b.jpg\"}]")
                .putExtra("key_current_multiple_image_position", 1);
        ImageViewerActivity activity = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();

        // The pager is taken as the first child of the content view.
        ViewPager pager = (ViewPager) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    /**
     * Searches depth-first in child order, going into each ViewGroup before its later siblings.
     * Returns the first Button met, or null when there is none.
     */
    private static Button findButton(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button) {
                return (Button) child;
            }
            if (child instanceof ViewGroup) {
                Button button = findButton((ViewGroup) child);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }
}
