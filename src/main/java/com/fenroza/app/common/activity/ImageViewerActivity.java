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
        JsonArray paths = imagePaths(intent);
        pager.setAdapter(new ImageViewerAdapter(this, null, paths, ImageViewerAdapter.KEY_IMAGE_VIEWER_NAME, true));
        pager.setCurrentItem(intent.getIntExtra("key_current_multiple_image_position", 0));
    }

    /** The paths to show, each a url or a local path. */
    static JsonArray imagePaths(Intent intent) {
        JsonArray paths = new JsonArray();
        String list = intent.getStringExtra("key_multiple_image_list");
        if (list != null) {
            for (JsonElement element : JsonParser.parseString(list).getAsJsonArray()) {
                if (element.isJsonObject()) {
                    JsonObject image = element.getAsJsonObject();
                    boolean hasUrl = image.has("image_url") && !image.get("image_url").getAsString().isEmpty();
                    paths.add(image.get(hasUrl ? "image_url" : "path").getAsString());
                } else {
                    paths.add(element.getAsString());
                }
            }
        } else if (intent.getStringExtra("image_url") != null) {
            paths.add(intent.getStringExtra("image_url"));
        } else if (intent.getData() != null) {
            paths.add(intent.getData().toString());
        }
        return paths;
    }
}
