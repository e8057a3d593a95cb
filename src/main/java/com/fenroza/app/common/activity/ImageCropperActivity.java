/*
 * Builds its screen in code: a CropImageView filling a FrameLayout, with an OK button in the
 * bottom-end corner. onCreate applies the aspect-ratio extras, then decodes the data uri through
 * readBitmap. If decoding fails it shows a toast and finishes cancelled, before the OK listener is
 * ever set. Otherwise OK passes the crop to saveCropped and finishes with the saved file's uri.
 */
package com.fenroza.app.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.fenroza.app.BaseActivity2;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Crops the image of the intent's data uri. With "ar_fixed" the crop window keeps the ratio
 * "ar_x" : "ar_y". OK saves the cropped image to the cache folder and returns its file uri as the
 * result's data; back cancels.
 */
public class ImageCropperActivity extends BaseActivity2 {

    /**
     * Set in onCreate before the OK listener is attached; the listener reads it when clicked.
     */
    CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        cropImageView = new CropImageView(this, null);
        root.addView(cropImageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        Button okButton = new Button(this);
        okButton.setText(android.R.string.ok);
        root.addView(okButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        setContentView(root);

        Intent intent = getIntent();
        if (intent.getBooleanExtra("ar_fixed", false)) {
            cropImageView.setFixedAspectRatio(true);
            // A missing ar_x or ar_y defaults to 1, so ar_fixed on its own gives a square crop
            // window.
            cropImageView.setAspectRatio(intent.getIntExtra("ar_x", 1), intent.getIntExtra("ar_y", 1));
        }
        Bitmap bitmap = readBitmap(intent.getData());
        // Null comes back for a missing uri, a stream that cannot be opened, or data BitmapFactory
        // cannot decode; all three end the screen here.
        if (bitmap == null) {
            Toast.makeText(this, android.R.string.unknownName, Toast.LENGTH_SHORT).show();
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        cropImageView.setImageBitmap(bitmap);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri cropped = saveCropped(cropImageView.getCroppedImage());
                // A failed save still sends an Intent, with null data and RESULT_CANCELED.
                setResult(cropped == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                        new Intent().setData(cropped));
                finish();
            }
        });
    }

    /**
     * Try-with-resources closes the stream on both paths; IOException and SecurityException are
     * turned into a null result rather than thrown.
     */
    private Bitmap readBitmap(Uri uri) {
        if (uri == null) {
            return null;
        }
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    private Uri saveCropped(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The millisecond timestamp gives each save its own name in the app's cache folder.
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90 on the 0-100 scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return Uri.fromFile(file);
        } catch (IOException e) {
            return null;
        }
    }
}
