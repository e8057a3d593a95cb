/*
 * Stand-in for com.esafirm.imagepicker.features.ImagePicker (Android Image Picker, served by no
 * registry): hands on to the system's image chooser and returns what it gives. Picked content is
 * copied to files in the app's cache, since callers read each Image by its file path; at most
 * limit images of a batch are returned.
 */
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImagePicker {
    public static final int REQUEST_CODE = 553;

    private static Context appContext;
    private static int lastLimit = Integer.MAX_VALUE;

    private final Activity activity;
    private int limit = Integer.MAX_VALUE;
    private boolean multiple;
    private boolean folderMode;
    private String folderTitle;
    private String imageTitle;

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static ImagePicker create(Activity activity) {
        appContext = activity.getApplicationContext();
        return new ImagePicker(activity);
    }

    public ImagePicker limit(int limit) {
        this.limit = limit;
        return this;
    }

    public ImagePicker multi() {
        multiple = true;
        return this;
    }

    /** In folder mode the chooser is titled with the folder title, else with the image title. */
    public ImagePicker folderMode(boolean folderMode) {
        this.folderMode = folderMode;
        return this;
    }

    public ImagePicker toolbarFolderTitle(String title) {
        folderTitle = title;
        return this;
    }

    public ImagePicker toolbarImageTitle(String title) {
        imageTitle = title;
        return this;
    }

    public void start() {
        // The limit is kept in a static field between start and getImages, so results read after
        // the process restarts get no limit; a single pick caps at 1.
        lastLimit = multiple ? limit : 1;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple && limit > 1);
        activity.startActivityForResult(Intent.createChooser(intent, folderMode ? folderTitle : imageTitle), REQUEST_CODE);
    }

    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null;
    }

    public static List<Image> getImages(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        List<Image> images = new ArrayList<>();
        // The system chooser has no way to cap the count, unlike the library's own picker, so
        // extras are dropped here: limit 3 with 5 picked keeps the first 3, and a failed copy
        // still uses up a slot.
        for (int i = 0; i < uris.size() && i < lastLimit; i++) {
            String path = toFile(uris.get(i), i);
            if (path != null) {
                // The id is the index in this batch and the bucket is empty, not a media-store id
                // and folder.
                images.add(new Image(i, new File(path).getName(), path, ""));
            }
        }
        return images;
    }

    public static Image getFirstImageOrNull(Intent data) {
        List<Image> images = getImages(data);
        return images.isEmpty() ? null : images.get(0);
    }

    private static String toFile(Uri uri, int index) {
        if ("file".equals(uri.getScheme()) || appContext == null) {
            return uri.getPath();
        }
        File dir = new File(appContext.getCacheDir(), "imagepicker");
        File file = new File(dir, System.currentTimeMillis() + "_" + index + ".jpg");
        dir.mkdirs();
        try (InputStream in = appContext.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }
}
