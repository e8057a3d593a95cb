package com.zenrizo.sdk;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fenroza.app.BaseActivity2;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.fenroza.app.ImageLoadListener;
import com.fenroza.app.SdkResources;

/**
 * Shows one GIF from two intent extras. "gif" is the small version and loads straight away.
 * "gifFull" loads on top of it with immediate priority.
 */
public class GIFActivity extends BaseActivity2 {

    private ImageView mGifFullImageView, mGifImageView;
    private ProgressBar mProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(SdkResources.layout.activity_gif);
        Toolbar toolbar = (Toolbar) findViewById(SdkResources.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        View fab = findViewById(SdkResources.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "GIF Sent", Snackbar.LENGTH_LONG).setAction("Action", null).show();
            }
        });

        // Keeps the soft keyboard hidden on this screen, even though the previous screen forces it
        // open.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mProgress = (ProgressBar) findViewById(SdkResources.id.progress);
        mGifFullImageView = (ImageView) findViewById(SdkResources.id.gifFullImageView);
        mGifImageView = (ImageView) findViewById(SdkResources.id.gifImageView);
        Glide.with(this)
                .load(getIntent().getStringExtra("gif"))
                .into(mGifImageView);
        RequestBuilder<Drawable> fullRequest = Glide.with(this).load(getIntent().getStringExtra("gifFull"))
                .apply(new RequestOptions().priority(Priority.IMMEDIATE));

        // The listener is attached before into() is called, so it is in place when the full-size
        // load starts.
        fullRequest = fullRequest.listener(new ImageLoadListener<Drawable>() {
            @Override
            public boolean onResourceReady() {
                mProgress.setVisibility(View.INVISIBLE);
                return false;
            }

            @Override
            public boolean onLoadFailed() {
                // If the full image fails, the small one is hidden too, so neither image stays on
                // screen.
                mGifImageView.setVisibility(View.INVISIBLE);
                mProgress.setVisibility(View.INVISIBLE);
                return false;
            }
        });
        fullRequest.into(mGifFullImageView);
    }
}
