/*
 * Lets a new user add a description to an item and post it. The item's title, image path and
 * interest id come from the launch intent. The interest id picks the header text, an icon and a
 * teaser line with a number drawn at random from a fixed list, and up to seven shuffled avatars
 * from the session are shown. The bottom button acts as NEXT, opening the keyboard and arming an
 * arrow hint, until it reads POST; it then sends the post and, on success, opens the home tab
 * screen. `screenName` is updated at each step and saved by `onStop` as the last screen reached.
 */
package com.fenroza.app.features.onboarding;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import com.google.gson.Gson;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenroza.app.AppPrefs;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.ImageLoadListener;
import com.bumptech.glide.request.RequestOptions;
import com.fenroza.app.ImageUtils;
import com.fenroza.app.MainActivity;
import com.fenroza.app.PixelUtils;
import com.fenroza.app.SessionState;
import com.fenroza.app.UserDropHelper;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.custom.widgets.CircularImageView;
import com.fenroza.app.custom.widgets.FenrozaLoaderView;
import com.fenroza.app.custom.widgets.OverlappingQueueLayout;
import com.fenroza.app.datamodel.MCPResultItemData;
import com.fenroza.app.features.hometabscreens.HomeTabScreenActivity;
import com.google.gson.JsonIOException;
import com.makefriends.status.video.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

public class OnboardingMCPPostActivity extends MainActivity {
    String imagePath;
    String mcpTitle;
    String interest;
    EditText descriptionEdit;
    private TextView textContainer;
    FenrozaLoaderView loaderView;

    Intent launchIntent;

    /**
     * Location is read once, when the activity is built, from float preferences defaulting to 0,
     * and is later sent as strings.
     */
    Double latitude5 = (double) AppPrefs.getPreferences().getFloat("latitude", 0);
    Double longitude5 = (double) AppPrefs.getPreferences().getFloat("longitude", 0);
    private OverlappingQueueLayout peopleQueue;
    private TranslateAnimation arrowAnimation;
    private ImageView highlightArrow;
    String screenName = "MCP_Post_Screen";
    /**
     * Counts global layout passes. It is reset in `onCreate` and `onResume` so the scroll-to-end
     * rule below starts over each time the screen comes back.
     */
    private int layoutPassCount;

    @Override
    public void onStop() {
        super.onStop();
        // Records the last step reached, held in `screenName`, each time the screen stops.
        UserDropHelper.saveUserDropScreen(this, "LOGIN", screenName);
    }

    @Override
    public void onResume() {
        layoutPassCount = 0;
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_post);
        // Every branch below must start the postponed transition: image ready, image failed, or
        // empty path. Otherwise the screen's entry stays held back.
        supportPostponeEnterTransition();
        peopleQueue = (OverlappingQueueLayout) findViewById(R.id.people_list);
        peopleQueue.setOverlap(0);
        peopleQueue.setMaxItemCount(5);
        launchIntent = getIntent();
        imagePath = launchIntent.getStringExtra("image");
        final View progress = findViewById(R.id.progress);
        final LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        PixelUtils.toPixels(this.getApplicationContext(), 2));
        params.gravity = Gravity.START;
        loaderView = (FenrozaLoaderView) findViewById(R.id.post_loader);
        final Handler uihandler = new Handler();
        // After 500 ms, the progress view is given full width and a 2 dp height.
        uihandler.postDelayed(new Runnable() {
            public void run() {
                progress.setLayoutParams(params);
            }
        }, 500);

        mcpTitle = launchIntent.getStringExtra("title");
        // Falls back to the "search" extra when no "title" was passed.
        if (mcpTitle == null) {
            mcpTitle = getIntent().getStringExtra("search");
        }
        layoutPassCount = 0;
        interest = launchIntent.getStringExtra("interest");
        textContainer = (TextView)findViewById(R.id.text_container);
        FenrozaLoaderView imageLoader = (FenrozaLoaderView) findViewById(R.id.image_loader);

        // Shuffling and then taking the first element picks one of these numbers at random for the
        // teaser line.
        ArrayList<String> list = new ArrayList<>(Arrays.asList(
                "322", "433", "569", "244", "292", "502",
                "603", "98", "369", "469"));

        TextView title = (TextView)findViewById(R.id.tv_header_title);
        ImageView iconBtn = (ImageView)findViewById(R.id.iv_header_icon);




        // A switch on a String needs a non-null value, so the "interest" extra must be present.
        // Ids other than these five leave the header title, icon and teaser text as set in the
        // layout.
        switch (interest) {
            case "27":
                Collections.shuffle(list);
                String string27 = "<font><b>" + list.get(0).toString() + "</b></font>";
                textContainer.setText(Html.fromHtml("and " + string27 + "<font><b> more</b> like this TV Show</font>"));

                title.setText("What's so good about it?");
                ImageUtils.loadResourceInto(getApplicationContext(), R.drawable.mcp_tv, iconBtn);
                break;
            case "4":
                Collections.shuffle(list);
                String string4 = "<font><b>" + list.get(0).toString() + "</b></font>";
                textContainer.setText(Html.fromHtml("and " + string4 + "<font><b> more</b> like this dish</font>"));

                title.setText("What's so good about it?");
                ImageUtils.loadResourceInto(getApplicationContext(), R.drawable.mcp_food, iconBtn);
                break;
            case "88":
                Collections.shuffle(list);
                String string88 = "<font><b>" + list.get(0).toString() + "</b></font>";
                textContainer.setText(Html.fromHtml("and " + string88 + "<font><b> more</b> like this place</font>"));

                title.setText("What's so good about it?");
                ImageUtils.loadResourceInto(getApplicationContext(), R.drawable.mcp_travel, iconBtn);
                break;
            case "86":
                Collections.shuffle(list);
                String string86 = "<font><b>" + list.get(0).toString() + "</b></font>";
                textContainer.setText(Html.fromHtml("and " + string86 + "<font><b> more</b> like this song</font>"));

                title.setText("What's so good about it?");
                ImageUtils.loadResourceInto(getApplicationContext(), R.drawable.music_mcp, iconBtn);
                break;
            case "17":
                Collections.shuffle(list);
                String string17 = "<font><b>" + list.get(0).toString() + "</b></font>";
                textContainer.setText(Html.fromHtml("and " + string17 + "<font><b> more</b> like this movie</font>"));

                title.setText("What's so good about it?");
                ImageUtils.loadResourceInto(getApplicationContext(), R.drawable.mcp_movies, iconBtn);



                break;


        }



        ImageView imageView = findViewById(com.facebook.R.id.image);
        descriptionEdit = (EditText) findViewById(R.id.description_edit_text);
        TextView title2 = (TextView)findViewById(R.id.text_title);
        descriptionEdit.setCursorVisible(false);


        // `imagePath` must be non-null. An empty path starts the transition at once without
        // loading anything.
        if (imagePath.length() != 0) {
            ImageUtils.loadWithOptions(this, imagePath, new RequestOptions(), imageView,
                    new ImageLoadListener() {
                        @Override
                        public boolean onResourceReady() {
                            supportStartPostponedEnterTransition();
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed() {
                            supportStartPostponedEnterTransition();
                            // On failure the image loader is hidden; on success it is not changed
                            // here.
                            imageLoader.setVisibility(View.GONE);
                            return false;
                        }
                    });
        } else {
            supportStartPostponedEnterTransition();
        }


        // Country place id "2914" selects one session avatar list, and any other value selects the
        // alternate list.
        if (AppPrefs.getPreferences().getString("KEY_COUNTRY_PLACE_ID", "").equals("2914")) {
            handleShowProfilePictures(SessionState.avatarUrls);
        } else {
            handleShowProfilePictures(SessionState.avatarUrlsAlt);
        }

        final TextView buttonText = (TextView) findViewById(R.id.button_text);
        final LinearLayout nextLayout = (LinearLayout) findViewById(R.id.ll_next);
        highlightArrow = (ImageView) findViewById(R.id.highlight_arrow);


        title2.setText(mcpTitle);

        //scroll view in xml file
        final ScrollView scrollView = (ScrollView) findViewById(R.id.container_mcp);

        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);

        scrollView.getRootView().getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        // after the first few layout passes, keep the view scrolled to the end
                        if (layoutPassCount++ > 4) {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    }
                });

        // Tapping the field switches to posting mode: label POST, cursor shown, arrow hint stopped
        // and hidden.
        descriptionEdit.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {

                nudgeArrow(false);
                descriptionEdit.setCursorVisible(true);
                buttonText.setText("POST");
                highlightArrow.setVisibility(View.GONE);
            }
        });

        title2.setTypeface(Typeface.DEFAULT_BOLD);
        nudgeArrow(true);

        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {

                // Only an empty description while the label still reads NEXT takes this branch. It
                // opens the keyboard, logs the step and flips to POST without sending. After that,
                // even an empty description is posted.
                if (descriptionEdit.getText().toString().equals("") && buttonText.getText()
                        .toString()
                        .equals("NEXT")) {

                    showKeyboard(descriptionEdit);

                    FenrozaApp.c();
                    FenrozaApp.logEvent("MCP_POST_NEXT");

                    screenName = "MCP_POST_NEXT";

                    buttonText.setText("POST");
                    nudgeArrow(false);
                    highlightArrow.setVisibility(View.GONE);
                    descriptionEdit.setCursorVisible(true);
                    return;
                }

                loaderView.setVisibility(View.VISIBLE);
                // The button is disabled while the request runs and is re-enabled only on failure.
                // On success the activity finishes.
                nextLayout.setEnabled(false);

                hideKeyboard();

                FenrozaApp.c();

                FenrozaApp.logEvent("MCP_Post");

                screenName = "MCP_Post";

                MCPResultItemData mcpResultItemData;
                // The "mcp" extra, when present, is JSON for the selected item and supplies its
                // url, thumbnail, title, source and id.
                if (launchIntent.hasExtra("mcp")) {
                    mcpResultItemData = new Gson().fromJson(launchIntent.getStringExtra("mcp"),
                            MCPResultItemData.class);
                } else {
                    mcpResultItemData = new MCPResultItemData();
                }

                // Interest "86" posts with an empty image path. The field itself is overwritten,
                // so a retry after failure also sends it empty.
                if (interest.equals("86")) {
                    imagePath = "";
                }
                ArrayList<String> interestPushList = new ArrayList<>();
                interestPushList.add(interest);

                FenrozaApiClient.getApi()
                        .createPostRecoWithBingImages(mcpTitle, descriptionEdit.getText().toString(), interest,
                                mcpResultItemData.url, mcpResultItemData.thumbNailLarge,
                                mcpResultItemData.title, mcpResultItemData.source,
                                mcpResultItemData.id, imagePath, null, null,
                                String.valueOf(latitude5), String.valueOf(longitude5), "-1",
                                new HashMap(), "", interestPushList, "MCP_V2", "ALL",
                                new Callback() {
                                    @Override public void failure(RetrofitError error) {
                                        loaderView.setVisibility(View.GONE);
                                        nextLayout.setEnabled(true);
                                        // A toast is shown only when the error carries a message.
                                        if (error.getMessage() != null) {
                                            FenrozaApp.showToast(getApplicationContext(),
                                                    error.getMessage().trim());
                                        }
                                        return;
                                    }

                                    @Override public void success(Object obj, Response response) {
                                        int keyWhichTab = 0;
                                        try {
                                            // Landing tab comes from preferences as a string. A
                                            // value that does not parse leaves tab 0.
                                            keyWhichTab = Integer.parseInt(
                                                    AppPrefs.getPreferences()
                                                            .getString(
                                                                    "KEY_NEW_USER_LANDING_SCREEN",
                                                                    "0")
                                            );
                                        } catch (Exception unused) {
                                        }

                                        loaderView.setVisibility(View.GONE);

                                        FenrozaApp.c();

                                        FenrozaApp.logEvent("MCP_Post_Success");

                                        screenName = "MCP_Post_Success";

                                        Intent intent =
                                                new Intent(getApplicationContext(),
                                                        HomeTabScreenActivity.class);
                                        intent.putExtra("app_start_flag", true);
                                        intent.putExtra("NEW_USER_FLAG", true);
                                        intent.putExtra("keyWhichTab", keyWhichTab);
                                        startActivity(intent);
                                        finish();

                                        // Slide animation for the switch to the home screen.
                                        OnboardingMCPPostActivity.this.overridePendingTransition(
                                                R.anim.slide_in_right, R.anim.slide_out_left);
                                    }
                                });


            }
        });
    }

    /**
     * Shuffles the given array in place, so reading `profileUrls` afterwards sees the shuffled
     * order, and the shared session array stays reordered. It then inflates a bubble for up to the
     * first seven entries. Each element must be an object with a string "profile_picture".
     */
    private void handleShowProfilePictures(JsonArray profileUrls) {
        ArrayList<String> picUrls = new ArrayList<>();
        peopleQueue.removeAllViews();

        JsonArray avatarUrlsShuffled = shuffleUsers(profileUrls);

        for (int i = 0; i < Math.min(avatarUrlsShuffled.size(), 7); i++) {
            picUrls.add(((JsonObject) profileUrls.get(i)).getAsJsonPrimitive("profile_picture").getAsString());
        }


        for (String url : picUrls) {
            View child = LayoutInflater.from(this.getApplicationContext())
                    .inflate(R.layout.chat_request_user_bubble, null);
            CircularImageView userPic = child.findViewById(R.id.user_pic);
            userPic.setBorderWidth(2);
            peopleQueue.addView(child);

            ImageUtils.loadUrlSafe(this.getApplicationContext(), url, userPic);
        }
    }

    /**
     * Fisher–Yates shuffle in place, seeded from the current time, returning the same array it was
     * given. Each element must be a JSON object or `getAsJsonObject` throws. The final step at
     * index 0 swaps that element with itself.
     */
    private static JsonArray shuffleUsers(JsonArray arr) throws JsonIOException {

        Random rnd = new Random();
        rnd.setSeed(System.currentTimeMillis());

        for (int i = arr.size() - 1; i >= 0; i--) {
            int index = rnd.nextInt(i + 1);

            JsonObject swapped = arr.get(index).getAsJsonObject();
            arr.set(index, arr.get(i));
            arr.set(i, swapped);
        }
        return arr;
    }

    /**
     * When enabled, shows the arrow fully opaque and slides it between -5 and 2 px. Each way takes
     * 300 ms, reversing 19 times for 20 runs, about 6 seconds. When disabled, it only cancels an
     * existing animation; callers hide the arrow themselves.
     */
    private void nudgeArrow(boolean enabled) {
        if (enabled) {
            highlightArrow.setVisibility(View.VISIBLE);
            highlightArrow.setAlpha(1.0f);
            arrowAnimation = new TranslateAnimation(Animation.ABSOLUTE, -5f, Animation.ABSOLUTE, 2f,
                    Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
            arrowAnimation.setDuration(300);
            arrowAnimation.setRepeatCount(19);

            arrowAnimation.setRepeatMode(Animation.REVERSE);
            arrowAnimation.setInterpolator(new AccelerateInterpolator());
            highlightArrow.setAnimation(null);
            highlightArrow.startAnimation(arrowAnimation);
        } else if (arrowAnimation != null) {
            arrowAnimation.cancel();
        }
    }
}
