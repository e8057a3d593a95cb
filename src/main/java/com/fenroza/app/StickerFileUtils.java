package com.fenroza.app;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

public final class StickerFileUtils {

    /**
     * Writes the bitmap as a PNG into folder (relative to external storage) and returns its uri,
     * or null when it can't be written.
     */
    public static Uri saveBitmap(Bitmap bitmap, String folder) {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, UUID.randomUUID() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return Uri.fromFile(file);
        } catch (Exception e) {
            return null;
        }
    }
}
