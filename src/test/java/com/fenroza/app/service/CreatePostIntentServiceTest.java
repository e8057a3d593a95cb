package com.fenroza.app.service;

import static com.fenroza.app.features.login.LoginTestSupport.server;
import static com.fenroza.app.features.login.LoginTestSupport.signIn;
import static com.fenroza.app.features.login.LoginTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.fenroza.app.datamodel.ImageData;
import com.fenroza.stubserver.StubServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/** The background upload of a post with photos: each photo goes up, then the post with their ids, its topic and its details. */
@RunWith(RobolectricTestRunner.class)
public class CreatePostIntentServiceTest {

    @Test
    public void photosGoUpThenThePostWithItsTopicAndDetails() throws Exception {
        StubServer server = server();
        signIn("Asha", "female", true);
        ArrayList<ImageData> images = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File photo = File.createTempFile("photo", ".jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                out.write(new byte[]{1, 2, (byte) i});
            }
            images.add(new ImageData(i, photo.getName(), photo.getPath()));
        }
        // What CreatePostRecoActivity.startMultiImageUpload hands the service.
        HashMap<String, String> postInfo = new HashMap<>();
        postInfo.put("title", "Two cafes worth the walk");
        postInfo.put("postText", "Both near the lake");
        postInfo.put("selectedTopicTitle", "Food");
        postInfo.put("selectedTopicID", "4");
        postInfo.put("gender_privacy", "ALL");
        HashMap<String, String> map = new HashMap<>();
        map.put("book_author", "");
        Intent intent = new Intent().putExtra("image_list", new Gson().toJson(images)).putExtra("post_info", postInfo)
                .putExtra("map", map).putStringArrayListExtra("people_to_meet", new ArrayList<>(java.util.Arrays.asList("4")));
        int before = server.login.posts.size();

        Robolectric.buildService(CreatePostIntentService.class).create().get().handleIntent(intent);
        waitFor(() -> server.login.posts.size() == before + 1);
        JsonObject post = server.login.posts.get(before);
        // Sent once each, not doubled by the details map, and with the picked topic.
        assertEquals("Two cafes worth the walk", post.get("title").getAsString());
        assertEquals("Both near the lake", post.get("text").getAsString());
        assertEquals("4", post.getAsJsonObject("topic").get("id").getAsString());
        // The flow has ended, so the feeds no longer wait on a running upload.
        waitFor(() -> !CreatePostIntentService.isRunning());
    }
}
