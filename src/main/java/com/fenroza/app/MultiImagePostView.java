/*
 * Shows a post being created with several images, along with its upload progress. bind fills the
 * title, description, topic and first image, and must run before showImageProgress, which reads
 * the stored post data for the image total. showCreatedState fades in the created layout once the
 * post is done. setRetryHandler sets up a retry overlay that restarts CreatePostIntentService,
 * using either the saved params or the given lists.
 */
package com.fenroza.app;

import android.support.v4.graphics.drawable.DrawableCompat;

import com.google.gson.Gson;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenroza.app.datamodel.ImageData;
import com.fenroza.app.service.CreatePostIntentService;
import com.makefriends.status.video.R;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class MultiImagePostView extends LinearLayout {
    private ImageView postImage, postTypeIcon;
    private Context context;
    private TextView descriptionView, imageCountView, topicView, titleView;
    private LinearLayout preferenceCapsule;
    private ProgressBar progressBar;
    /**
     * Set by bind; showImageProgress reads the image total from it.
     */
    private CreatePostData postData;

    public MultiImagePostView(Context context) {
        super(context);
        this.context = context;
        View root = LayoutInflater.from(context).inflate(R.layout.multiple_image_post_card_view, this);
        titleView = root.findViewById(R.id.textview_post_title);
        if (titleView != null) {
            // The font is loaded from the app's assets each time a view is built.
            titleView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Lato-Black.ttf"));
        }
        descriptionView = root.findViewById(R.id.textview_post_description);
        imageCountView = (TextView) root.findViewById(R.id.totalImageCount);
        topicView = root.findViewById(R.id.textview_feed_post_topic);
        postImage = root.findViewById(R.id.imageview_post_image);
        preferenceCapsule = root.findViewById(R.id.fl_preference_capsule);
        postTypeIcon = root.findViewById(R.id.imageview_feed_post_type_icon);
        this.progressBar = root.findViewById(R.id.progressbar);

        // Tint the spinner, then hand back the tinted drawable.
        ProgressBar bar = this.progressBar;
        int color = Color.parseColor("#31C261");
        // The drawable is tinted through DrawableCompat so the color also applies on API levels
        // without native drawable tinting.
        Drawable mDrawable = DrawableCompat.wrap(bar.getIndeterminateDrawable());
        DrawableCompat.setTint(mDrawable, color);
        bar.setIndeterminateDrawable(mDrawable);
    }

    public void bind(CreatePostData postData) {
        this.postData = postData;
        titleView.setText(postData.getPostTitle());
        descriptionView.setText(postData.getPostDescription());
        // Progress starts at "0 / N", for example "0 / 5" for five images.
        imageCountView.setText("0" + " / " + postData.getTotalImage());
        topicView.setText(postData.getSelectedTopicID());
        loadImage(postData.getImagePath());
    }

    public void applyWomenOnlyStyle() {
        preferenceCapsule.setBackgroundResource(R.drawable.custom_button_round_corner_women_only_reco);
        topicView.setTextColor(Color.parseColor("#ff4081"));
    }

    // Loads the path as a URL, or as a local file when it is not a valid URL.
    private void loadImage(String imagePath) {
        try {
            // new URL throws for text without a known protocol, such as a plain storage path like
            // /storage/x.jpg, which then takes the file branch.
            new URL(imagePath);
            ImageUtils.loadUrlSafe(context, imagePath, postImage);
        } catch (MalformedURLException e) {
            File file = new File(imagePath);
            ImageUtils.loadUrlSafe(context, file.getPath(), postImage);
        }
    }

    public void showImageProgress(int currentIndex, String path) {
        // Later updates read like "3/5", without the spaces used by bind.
        imageCountView.setText(currentIndex + "" + "/" + postData.getTotalImage());
        loadImage(path);
    }

    public void showCreatedState() {
        // Hides the progress row and then fades the created layout in from alpha 0 to 1. The alpha
        // is set before the view is shown, so it never appears at full opacity before the fade.
        findViewById(R.id.linearlayout_progressbar).setVisibility(GONE);
        LinearLayout createdLayout = findViewById(R.id.linearlayout_post_created);
        createdLayout.setAlpha(0.0f);
        createdLayout.setVisibility(VISIBLE);
        createdLayout.animate().alpha(1.0f);
    }

    public void setRetryHandler(final CreatePostParams.PostListParams postListParams, final ArrayList<ImageData> imageList, final HashMap<String, String> postInfo, final HashMap<String, String> hashMap, final List<String> peopleToMeet) {
        final LinearLayout retryLayout = findViewById(R.id.linearlayout_retry_layout);
        final MultiImagePostView postView = this;
        // Runs on every layout pass, stretching the retry overlay to the main layout's height and
        // showing it.
        retryLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public final void onGlobalLayout() {
                postView.adjustRetryHeight(retryLayout);
            }
        });
        TextView titleView = (TextView) findViewById(R.id.textview_retry_title);
        titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
        // A non-null postListParams takes precedence; the separate lists are only used when it is
        // null.
        if (postListParams != null) {
            retryLayout.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    postView.retryWithData(postListParams, v);
                }
            });
        } else {
            retryLayout.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    postView.retryWithLists(imageList, postInfo, hashMap, peopleToMeet, v);
                }
            });
        }
    }

    private void adjustRetryHeight(LinearLayout retryLayout) {
        View mainLayout = findViewById(R.id.linearLayout_main_layout);
        // Matching the overlay's height to the main content makes it cover the whole card.
        retryLayout.getLayoutParams().height = mainLayout.getHeight();
        retryLayout.setVisibility(VISIBLE);
    }

    private void retryWithData(CreatePostParams.PostListParams data, View view) {
        // Unpacks the saved params into the four values startCreatePost needs.
        startCreatePost(data.getImageList(), data.getPostInfo(), data.getMap(), data.getPeopleToMeet());
    }

    private void retryWithLists(ArrayList<ImageData> imageList, HashMap<String, String> postInfo, HashMap<String, String> map, List<String> peopleToMeet, View v) {
        startCreatePost(imageList, postInfo, map, peopleToMeet);
    }

    private void startCreatePost(ArrayList<ImageData> imageList, HashMap<String, String> postInfo, HashMap<String, String> map, List<String> peopleToMeet) {
        // The images travel as a Gson JSON string, the two maps as serializable extras, and the
        // people list as a string array list copied from peopleToMeet.
        String imageListJson = new Gson().toJson(imageList);
        Intent postIntent = new Intent();
        Intent intent = postIntent;
        Bundle peopleToMeetBundle = new Bundle();
        peopleToMeetBundle.putStringArrayList("people_to_meet", new ArrayList(peopleToMeet));
        intent.putExtra("image_list", imageListJson);
        intent.putExtra("post_info", postInfo);
        intent.putExtra("map", map);
        intent.putExtras(peopleToMeetBundle);
        // postIntent and intent refer to the same object, so the class and extras set here reach
        // CreatePostIntentService.start.
        intent.setClass(getContext(), CreatePostIntentService.class);
        CreatePostIntentService.start(this.getContext(), postIntent);
    }
}
