package com.fenroza.app.common.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.fenroza.app.BaseActivity2;
import com.fenroza.app.ImageViewerAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Full-screen images the user can zoom and swipe through: one image ("image_url", or the intent's
 * data uri), or a list ("key_multiple_image_list", a JSON array of urls or image objects) opened
 * at "key_current_multiple_image_position".
 */
public class ImageViewerActivity extends BaseActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(Color.BLACK);
        // Same name as the views that open this screen with a shared-element transition.
        pager.setTransitionName("image");
        setContentView(pager);

        Intent intent = getIntent();
        pager.setAdapter(new ImageViewerAdapter(this, null, imagePaths(intent), ImageViewerAdapter.KEY_IMAGE_VIEWER_NAME, true));
        pager.setCurrentItem(intent.getIntExtra("key_current_multiple_image_position", 0));
    }

    /** The images to show, as image objects ("id", "image_url" or "path") the adapter reads. */
    static JsonArray imagePaths(Intent intent) {
        JsonArray images = new JsonArray();
        String list = intent.getStringExtra("key_multiple_image_list");
        if (list != null) {
            for (JsonElement element : JsonParser.parseString(list).getAsJsonArray()) {
                images.add(element.isJsonObject() ? element.getAsJsonObject() : image(element.getAsString()));
            }
        } else if (intent.getStringExtra("image_url") != null) {
            images.add(image(intent.getStringExtra("image_url")));
        } else if (intent.getData() != null) {
            images.add(image(intent.getData().toString()));
        }
        return images;
    }

    private static JsonObject image(String url) {
        JsonObject image = new JsonObject();
        image.addProperty("id", 0);
        image.addProperty("image_url", url);
        return image;
    }
}
