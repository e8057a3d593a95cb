/*
 * Lets the user crop an image, pick a shape for it and pass the resulting sticker on to
 * StickerPackActivity. onCreate decodes the source image from an app-private file named by an
 * extra, or loads it through Glide from a path extra when that decode yields nothing, and puts it
 * into the CropImageView. Each finished load and each change of the crop window pushes the current
 * cropped bitmap into the ShapeAdapter, which draws the shape previews. The next button asks the
 * adapter for the bitmap of the chosen shape, saves it and starts the pack screen with its URI.
 */
package com.fenroza.app.features.sticker;

import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenroza.app.MainActivity;
import android.support.v4.app.ActivityCompat;
import com.fenroza.app.ShapeAdapter;
import com.fenroza.app.StickerFileUtils;
import com.fenroza.app.TypefaceHelper;
import com.fenroza.app.application.FenrozaApp;
import com.makefriends.status.video.R;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileInputStream;

public class StickerCropperActivity
extends MainActivity {
    /**
     * Intent extra keys read in onCreate: imageKey names a file opened with openFileInput, and
     * imagePathKey gives a path that Glide loads as the fallback. Both are assigned in the static
     * block, not at declaration.
     */
    public static String imageKey;
    public static String imagePathKey;
    @BindView(R.id.imageview_back_button)
    ImageView backButton;
    @BindView(R.id.crop_image_view)
    CropImageView cropImageView;
    /**
     * Replaced in onCreate by the imagePathKey extra and used only when the file named by imageKey
     * cannot be decoded.
     */
    String imagePath = "";
    @BindView(R.id.linerlayout_next)
    LinearLayout linearLayoutNextButton;
    @BindView(R.id.recyclerview_sticker_holder)
    RecyclerView recyclerViewStickerHolder;
    /**
     * Stays null when the private file is missing or cannot be decoded, and that null is what
     * selects the path-based load.
     */
    Bitmap sourceBitmap = null;
    ShapeAdapter stickerAdapter;
    @BindView(R.id.textview_header_title)
    TextView textViewHeaderTitle;

    static {
        imagePathKey = "KEY_IMAGE_PATH";
        imageKey = "KEY_IMAGE";
    }

    private void onBackClicked(View view) {
        this.finish();
    }

    /**
     * Does nothing if the adapter does not exist or has no bitmap yet, for example when next is
     * tapped before the first crop preview has arrived. Otherwise the adapter builds the bitmap
     * for its selectedPosition shape, which is saved under /adda/sticker/ and passed on as a URI
     * string in GENERATED_STICKER_URI, the extra StickerPackActivity reads.
     */
    private void saveCroppedSticker(View view) {
        if (this.stickerAdapter != null) {
            Bitmap bitmap = null;
            if (this.stickerAdapter.sourceBitmap != null) {
                bitmap = this.stickerAdapter.createShapeBitmap(this.stickerAdapter.sourceBitmap, this.stickerAdapter.selectedPosition);
            }
            if (bitmap == null) {
                return;
            }
            Uri uri = StickerFileUtils.saveBitmap(bitmap, "/adda/sticker/");
            Intent intent = new Intent(this, StickerPackActivity.class);
            intent.putExtra("GENERATED_STICKER_URI", uri.toString());
            // The cropper finishes right after starting the pack screen, so going back from there
            // does not return to it.
            this.startActivity(intent);
            FenrozaApp.logEvent("Cropped the sticker image");
            this.finish();
        }
    }

    // Shows the current crop in the shape preview list.
    private void updateStickerPreview(Bitmap bitmap) {
        // Performs the same update as the crop-window listener: notifyDataSetChanged redraws every
        // shape preview from the new bitmap.
        this.stickerAdapter.sourceBitmap = bitmap;
        this.stickerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_sticker_cropper);
        // Binding has to happen before any use of the @BindView fields below, starting with the
        // header font.
        ButterKnife.bind(this);
        this.getWindow().setStatusBarColor(ActivityCompat.getColor(this, R.color.black));
        Bundle extras = this.getIntent().getExtras();
        TypefaceHelper.applyFont(this, this.textViewHeaderTitle, "LATO_BOLD");
        this.imagePath = extras.getString(imagePathKey);
        String imageFileName = extras.getString(imageKey);
        try {
            // openFileInput reads from the app's private files directory, so the imageKey extra is
            // a bare file name, not a path. Any failure is only printed and leaves sourceBitmap
            // null.
            FileInputStream fileInputStream = this.openFileInput(imageFileName);
            this.sourceBitmap = BitmapFactory.decodeStream(fileInputStream);
            fileInputStream.close();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        if (this.sourceBitmap != null) {
            final Bitmap bitmap = this.sourceBitmap;
            // setImageBitmap runs in the Glide callback. Posting the crop read to the view defers
            // getCroppedImage until after the view has handled the new image.
            Glide.with(this).asBitmap().load(bitmap).into(new SimpleTarget() {
                @Override
                public final void onResourceReady(Object resource, Transition transition) {
                    Bitmap bitmap = (Bitmap)resource;
                    StickerCropperActivity.this.cropImageView.setImageBitmap(bitmap);
                    StickerCropperActivity.this.cropImageView.post(() -> StickerCropperActivity.this.updateStickerPreview(StickerCropperActivity.this.cropImageView.getCroppedImage()));
                }
            });
        } else {
            // Copied into a final local so that the anonymous target can capture the path it later
            // deletes.
            final String imagePath = this.imagePath;
            Glide.with(this).asBitmap().load(imagePath).into(new SimpleTarget() {
                @Override
                public final void onResourceReady(Object resource, Transition transition) {
                    Bitmap bitmap = (Bitmap)resource;
                    StickerCropperActivity.this.cropImageView.setImageBitmap(bitmap);
                    StickerCropperActivity.this.cropImageView.post(() -> StickerCropperActivity.this.updateStickerPreview(StickerCropperActivity.this.cropImageView.getCroppedImage()));
                    // The source image file is no longer needed once loaded.
                    try {
                        // File.delete reports failure by returning false rather than throwing, so
                        // a file that cannot be removed is simply left in place.
                        new File(imagePath).delete();
                        return;
                    }
                    catch (Exception exception) {
                        return;
                    }
                }
            });
        }
        this.cropImageView.setOnCropWindowChangedListener(new CropImageView.OnSetCropWindowChangeListener(){

            @Override
            public final void onCropWindowChanged() {
                // Each change of the crop window schedules a refresh 300 ms later on a new
                // Handler. Several quick changes each schedule their own refresh, and each one
                // reads the crop as it is when it runs.
                new Handler().postDelayed(new Runnable(){

                    @Override
                    public final void run() {
                        Bitmap bitmap = StickerCropperActivity.this.cropImageView.getCroppedImage();
                        StickerCropperActivity.this.stickerAdapter.sourceBitmap = bitmap;
                        StickerCropperActivity.this.stickerAdapter.notifyDataSetChanged();
                    }
                }, 300L);
            }
        });
        this.recyclerViewStickerHolder.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter is assigned after the Glide loads have been started, and their callbacks
        // reach it through updateStickerPreview, so it must exist before the first image arrives.
        this.stickerAdapter = new ShapeAdapter(this);
        this.recyclerViewStickerHolder.setAdapter(this.stickerAdapter);
        this.linearLayoutNextButton.setOnClickListener(view -> this.saveCroppedSticker(view));
        this.backButton.setOnClickListener(view -> this.onBackClicked(view));
    }
}
