package com.fenroza.app;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;

import com.makefriends.status.video.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picking an image (from the gallery or the camera) for the screens that post or upload one, and
 * reading the picked image back.
 */
public final class ImagePickerUtils {

    /**
     * Where the camera of the last picker writes its photo: a camera result carries no uri.
     */
    static Uri captureUri;

    public interface ImageLoadListener {
        void onImageLoadComplete(String image);
    }

    /**
     * Opens the picker; the result comes back with request code 71.
     */
    public static void launchImagePicker(Activity activity) {
        activity.startActivityForResult(createPickerIntent(activity), 71);
    }

    /**
     * A chooser of the gallery, with the camera offered beside it.
     */
    public static Intent createPickerIntent(Activity activity) {
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
        gallery.setType("image/*");
        Intent chooser = Intent.createChooser(gallery, null);
        captureUri = getPrefixedTempImageUri(activity, String.valueOf(System.currentTimeMillis()));
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{getPrimaryCaptureIntent(activity, captureUri)});
        return chooser;
    }

    public static Intent getPrimaryCaptureIntent(Context context, Uri outputUri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.setClipData(ClipData.newRawUri(null, outputUri));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    public static Uri getPrefixedTempImageUri(Context context, String name) {
        return FileProvider.getUriForFile(context, context.getString(R.string.error_log_file_provider_authority),
                new File(context.getCacheDir(), "IMG_" + name + ".jpg"));
    }

    /**
     * The picked image: the returned uri, or for a camera result the photo the camera wrote.
     */
    public static Uri getImageUriFromResult(Context context, Intent data) {
        if (data != null && data.getData() != null) {
            return data.getData();
        }
        return captureUri;
    }

    public static boolean isUriInaccessible(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in == null;
        } catch (IOException | SecurityException | NullPointerException e) {
            return true;
        }
    }

    /**
     * The image as base64 JPEG, or null when it cannot be read.
     */
    public static String bitmapToBase64(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException | SecurityException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Reads the image off the main thread, then hands it to the listener as bitmapToBase64 gives
     * it (the text the upload's image field carries), or null when it cannot be read.
     */
    public static void loadImageAsync(final Context context, final Uri uri, final ImageLoadListener listener) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return bitmapToBase64(context, uri);
            }

            @Override
            protected void onPostExecute(String image) {
                listener.onImageLoadComplete(image);
            }
        }.execute();
    }
}
