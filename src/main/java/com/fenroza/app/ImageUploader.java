package com.fenroza.app;

import android.content.Context;

import com.fenroza.app.datamodel.ImageData;

import java.io.File;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * Uploads a post's images one after the other (upload_image, object type "POST"). For each image
 * that the server takes the listener hears its id; after every answer it hears how many images are
 * done, and once the last one failed it hears that the uploads finished without a post.
 */
public class ImageUploader {
    public interface UploadListener {
        void onImageUploaded(String imageID, int imageKey);

        void onUploadCountChanged(int count);

        void onUploadsFinished();
    }

    private final ArrayList<ImageData> images;
    private final UploadListener listener;
    private int done = 0;
    private boolean failed = false;

    public ImageUploader(Context context, ArrayList<ImageData> images, UploadListener listener) {
        this.images = images;
        this.listener = listener;
        upload(0);
    }

    private void upload(final int index) {
        if (index >= images.size()) {
            if (failed) {
                listener.onUploadsFinished();
            }
            return;
        }
        final ImageData image = images.get(index);
        TypedFile file = new TypedFile("image/jpeg", new File(image.getPath()));
        FenrozaApiClient.getApi().uploadImageMultipart("POST", file, new Callback<ApiResponse>() {
            @Override
            public void success(ApiResponse apiResponse, Response response) {
                if (FenrozaApiClient.isPassResponse(apiResponse, response)) {
                    listener.onImageUploaded(apiResponse.getAsJsonObject().get("image_id").getAsString(), image.getImageKey());
                    done++;
                    listener.onUploadCountChanged(done);
                } else {
                    image.setUploadFailed(true);
                    failed = true;
                }
                upload(index + 1);
            }

            @Override
            public void failure(RetrofitError error) {
                image.setUploadFailed(true);
                failed = true;
                upload(index + 1);
            }
        });
    }
}
