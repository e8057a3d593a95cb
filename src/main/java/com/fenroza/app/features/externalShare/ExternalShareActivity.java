/*
 * Lets a logged-in user post a video, image or text shared from another app into one of their
 * meetup groups. onCreate sends a logged-out user to the splash screen. Otherwise it builds the
 * screen and requests the first page of groups, and later pages load as the list scrolls. Tapping
 * a group row sets selectedMeetup and moves the two-page ViewPager to the description page. The
 * post button then branches on the intent's MIME type: a video is uploaded with a thumbnail, an
 * image is posted once it has loaded asynchronously, and anything else is posted as a link.
 * shareCallback reports the result and finishes the activity. The click handlers, the paging
 * callback and the text watcher all share selectedMeetup, the nextPage/lastLoadedPage pair and
 * descriptionText.
 */
package com.fenroza.app.features.externalShare;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenroza.app.EndlessRecyclerViewScrollListener;
import com.fenroza.app.FadeInDownAnimator;
import com.fenroza.app.ChatSummary;
import com.fenroza.app.KeyboardHelper;
import com.fenroza.app.MainActivity;
import com.fenroza.app.PixelUtils;
import com.fenroza.app.FenrozaApiClient;
import com.fenroza.app.ChatApiClient;
import com.fenroza.app.AppPrefs;
import com.fenroza.app.TextFormatter;
import com.fenroza.app.ImagePickerUtils;
import com.fenroza.app.ImageUtils;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.custom.emoji.EmojiconEditText;
import com.fenroza.app.custom.emoji.KeyBoardSwitchButton;
import com.fenroza.app.custom.widgets.CircleIndicator;
import com.fenroza.app.custom.widgets.CircularImageView;
import com.fenroza.app.custom.widgets.TopicTileImageView;
import com.fenroza.app.features.login.SplashActivity;
import com.google.gson.JsonArray;
import com.fenroza.app.ApiResponse;
import com.google.gson.JsonObject;
import android.support.v4.view.PagerAdapter;
import com.makefriends.status.video.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class ExternalShareActivity extends MainActivity {
    /**
     * r1 through g2 are the six bars of the character meter, recoloured by handleMotivationalText
     * on every text change.
     */
    View r1;
    View r2;
    View y1;
    View y2;
    View g1;
    View g2;
    /**
     * Created in onCreate and used by shareCallback to delay the finish, so it stays null on the
     * logged-out path.
     */
    Handler handler;
    Context context;

    /**
     * Set only for video/ and image/ MIME types; a text share leaves it null and fills sharedText
     * instead.
     */
    Uri sharedUri;
    private CircularImageView userPic;

    /**
     * Overwritten in onCreate by the EXTRA_TEXT value for non-media shares.
     */
    private String sharedText = "";
    ViewGroup container;
    CustomEditText descriptionEditText;

    private CircleIndicator indicator;

    private Button postButton;


    List<String> selectedGroups = new ArrayList<>();


    private RecyclerView groupsList;
    private EndlessRecyclerViewScrollListener scrollListener;

    private ExternalShareActivity.MeetupsAdapter groupsAdapter;
    String extraText = "";
    String descriptionText = "";
    private ViewPager viewPager;
    /**
     * onBackPressed finishes from the first pager page only while this is true.
     */
    private boolean canFinish = true;
    /**
     * nextPage and lastLoadedPage form the paging guard: loadNextPage requests a page only when
     * they are equal, meaning the previous reply has arrived.
     */
    int nextPage = 0;
    int lastLoadedPage = 0;
    /**
     * Set in onCreate to 500 dp converted to pixels.
     */
    public static int sheetHeight;
    /**
     * Overwritten with the id of each row as it is bound, so it holds the most recently bound row,
     * not the tapped one.
     */
    public String meetupId = "";
    /**
     * Null until a group row is tapped; the post button refuses to post while it is null.
     */
    public ChatSummary selectedMeetup = null;
    private TextView motivationalText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Every API level except 26 locks the screen to portrait.
        if (Build.VERSION.SDK_INT != 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // A logged-out user is sent to SplashActivity in a new task, and this activity finishes
        // without building any of its views.
        if (!AppPrefs.isLoggedIn()) {
            Intent intent = new Intent(ExternalShareActivity.this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.getBaseContext().startActivity(intent);
            this.finish();
        } else {
            setContentView(R.layout.handle_share_layout);
            handler = new Handler();
            this.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
            // Both this and the 500 dp used by CustomEditText's back-key handler describe the
            // collapsed sheet height.
            sheetHeight = PixelUtils.toPixels(getApplicationContext(), 500);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);


            descriptionEditText = (CustomEditText) findViewById(R.id.description_edit_text);
            // The same view as container, which is assigned later from the same id.
            final View rootView = findViewById(R.id.container);


            /*Group selection*/
            groupsList = (RecyclerView) findViewById(R.id.groups_list);
            groupsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            groupsList.setItemAnimator(new FadeInDownAnimator());

            // The scroll listener calls onLoadMore near the end of the list. loadNextPage decides
            // whether a new page is actually fetched.
            scrollListener = new EndlessRecyclerViewScrollListener((LinearLayoutManager) groupsList.getLayoutManager()) {
                @Override
                public void onLoadMore() {
                    loadNextPage();
                }
            };

            groupsList.addOnScrollListener(scrollListener);
            groupsAdapter = new ExternalShareActivity.MeetupsAdapter();
            groupsList.setAdapter(groupsAdapter);

            // The first call sees nextPage 0 equal to lastLoadedPage 0, so it requests page 1.
            loadNextPage();


            // CustomEditText needs the window root so its back-key handler can find
            // R.id.container; this must be set before any back key reaches the field.
            descriptionEditText.setRootView(rootView.getRootView());
            descriptionEditText.setHeight(PixelUtils.toPixels(getBaseContext(), 200));


            userPic = (CircularImageView) findViewById(R.id.user_pic);
            userPic.setBorderWidth(4);
            indicator = (CircleIndicator) findViewById(R.id.circleIndicator);

            // The MIME prefix picks the source: video/ and image/ read EXTRA_STREAM as a Uri, and
            // any other type is read as EXTRA_TEXT. The same final value later picks the upload
            // branch in the click listener.
            final String mimeType = getIntent().getType();
            if (mimeType.startsWith("video/")) {
                sharedUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
            } else if (mimeType.startsWith("image/")) {
                sharedUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
            } else {
                sharedText = getIntent().getStringExtra(Intent.EXTRA_TEXT);
            }

            userPic.setBorderColor(Color.parseColor("#f2f2f2"));
            descriptionEditText.setCursorVisible(false);
            descriptionEditText.setTextColor(getResources().getColor(R.color.black));


            hintText = (RelativeLayout) findViewById(R.id.hint_text);
            characterProgressBar = (RelativeLayout) findViewById(R.id.progress_bar_character);
            characterCount = (TextView) findViewById(R.id.character_count);
            motivationalText = (TextView) findViewById(R.id.motivational_text);
            r1 = findViewById(R.id.r1);
            r2 = findViewById(R.id.r2);
            y1 = findViewById(R.id.y1);
            y2 = findViewById(R.id.y2);
            g1 = findViewById(R.id.g1);
            g2 = findViewById(R.id.g2);
            postButton = (Button) findViewById(R.id.activity_create_post_button);
            postButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a chosen group, the user is sent back to the group list on page 0,
                    // and the keyboard is closed so the list is visible.
                    if (selectedMeetup == null) {
                        FenrozaApp.showToast(getBaseContext(), getString(R.string.select_group));
                        viewPager.setCurrentItem(0, true);
                        hideKeyboard();
                        return;
                    }
                    if (mimeType.startsWith("video/")) {

                        // Resolves the content Uri to a filesystem path through the DATA column. A
                        // null cursor, an empty result or a missing column all leave filePath
                        // null, which ends in the error toast below.
                        String[] proj = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(sharedUri, proj, null, null, null);
                        String filePath = null;
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                                if (column >= 0) {
                                    filePath = cursor.getString(column);
                                }
                            }
                            cursor.close();
                        }
                        if (filePath != null) {

                            File sourceFile = new File(filePath);
                            // A path that resolves inside this app's own data directory is
                            // refused, so a shared Uri cannot point the upload at the app's
                            // private files.
                            if (!isOutsideAppData(sourceFile)) {
                                FenrozaApp.showToast(context, "Oops! Something went wrong!");
                                return;
                            }
                            // Whole megabytes, rounded down
                            final double fileSize = sourceFile.length() / (1024 * 1024);
                            // Integer division happens before the widening to double, so a 30.9 MB
                            // file gives 30 and passes, while a 31.2 MB file gives 31 and is
                            // refused.
                            if (fileSize > 30) {
                                FenrozaApp.showAlert(ExternalShareActivity.this, "File size exceeds 30MB limit.Please choose another video.");
                                return;
                            }

                            final TypedFile typedFile = new TypedFile("video/*", sourceFile);

                            // The MINI_KIND thumbnail is uploaded alongside the video; if no frame
                            // can be decoded, the post is abandoned with an error toast.
                            Bitmap b = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
                            if (b == null) {
                                FenrozaApp.showToast(context, "Oops! Something went wrong!");
                                return;
                            }
                            // Each upload overwrites the same cache file, because
                            // saveBitmapToCache always writes to one fixed name.
                            File thumbCache = saveBitmapToCache(b);
                            TypedFile thumbFile = new TypedFile("image/*", thumbCache);
                            // A fresh random UUID string is generated on every tap, so two taps
                            // send two different values.
                            FenrozaApiClient.getApi().createAddaVideoPost(typedFile, thumbFile, selectedMeetup.getMeetupId(), descriptionEditText.getText().toString(), UUID.randomUUID().toString(), "", shareCallback("Video successfully uploaded to Adda!"));

                        } else {
                            FenrozaApp.showToast(context, "Oops! Something went wrong!");
                        }


                    } else if (mimeType.startsWith("image/")) {
                        // The image is read asynchronously. The upload and finish happen in the
                        // callback, so selectedMeetup is read at that later time.
                        ImagePickerUtils.loadImageAsync(ExternalShareActivity.this, sharedUri, new ImagePickerUtils.ImageLoadListener() {
                            @Override
                            public void onImageLoadComplete(String absolutePath) {
                                FenrozaApiClient.getApi().createAddaPost("image", selectedMeetup.getMeetupId(), absolutePath, descriptionEditText.getText().toString(), UUID.randomUUID().toString(), shareCallback(getString(R.string.external_share_posted_adda)));
                            }
                        });
                    } else {
                        // Non-media shares send the shared text under the "link" type; the
                        // description is sent separately as the caption.
                        FenrozaApiClient.getApi().createAddaPost("link", selectedMeetup.getMeetupId(), sharedText, descriptionEditText.getText().toString(), UUID.randomUUID().toString(), shareCallback(getString(R.string.external_share_posted_adda)));
                    }


                }
            });

            container = (ViewGroup) findViewById(R.id.container);
            // Enabling CHANGE_APPEARING and CHANGE_DISAPPEARING animates the container's size
            // changes when the layout params switch between the sheet and full screen.
            LayoutTransition layoutTransition = container.getLayoutTransition();
            layoutTransition.enableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
            layoutTransition.enableTransitionType(LayoutTransition.CHANGE_APPEARING);

            AnimationUtils.loadAnimation(this, R.anim.fade_in);
            AnimationUtils.loadAnimation(this, R.anim.fade_out_image);
            // The cached profile bitmap is preferred; otherwise the picture loads from the URL
            // stored in preferences, which defaults to an empty string.
            if (AppPrefs.getProfileBitmap() != null) {
                userPic.setImageBitmap(AppPrefs.getProfileBitmap());
            } else {
                String profileUrl = AppPrefs.getPreferences().getString("profile_picture", "");
                ImageUtils.loadUrlSafe(getBaseContext(), profileUrl, userPic);
            }
            // 650 ms after setup, the window backdrop fades from transparent to semi-transparent
            // black over 100 ms.
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            Drawable[] color = {new ColorDrawable(getResources().getColor(R.color.transparent)), new ColorDrawable(getResources().getColor(R.color.black_semi_transparent))};
                            final TransitionDrawable trans = new TransitionDrawable(color);
                            descriptionEditText.getRootView().setBackground(trans);
                            trans.startTransition(100);
                        }
                    }, 650
            );


            // setStatusBarColor exists only from API 21, so older devices keep their default
            // status bar colour.
            if (Build.VERSION.SDK_INT >= 21) {
                this.getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
            }

            // Mirrors the field into descriptionText on every change, because both the meter and
            // the analytics event in shareCallback read that copy instead of the field.
            descriptionEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    if (descriptionEditText.getText() != null) {
                        descriptionText = descriptionEditText.getText().toString();
                    } else {
                        descriptionText = "";
                    }
                    handleMotivationalText(descriptionText.length());
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // Tapping the field expands the sheet to full screen for editing.
            descriptionEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    updateLayoutsForEditing();
                }
            });


            // The post button listener reads viewPager only when clicked, so it does not matter
            // that the pager is assigned after the listener is set.
            viewPager = (ViewPager) findViewById(R.id.view_pager_external_share);


            final KeyboardHelper helper = new KeyboardHelper(this, findViewById(R.id.container));
            helper.init();
            helper.attach(descriptionEditText, (KeyBoardSwitchButton) findViewById(R.id.keyboard_switch_action));

            descriptionEditText.clearFocus();

            // The field shrinks to 100 dp while the keyboard is up and returns to its initial 200
            // dp when it hides.
            registerKeyboardListener(container, new KeyboardVisibilityListener() {
                @Override
                public void onVisibilityChanged(boolean isVisible) {
                    if (isVisible) {
                        descriptionEditText.setHeight(PixelUtils.toPixels(getBaseContext(), 100));
                    } else {
                        descriptionEditText.setHeight(PixelUtils.toPixels(getBaseContext(), 200));
                    }
                }
            });
            // The two pages are views that already exist in the layout, the group list and the
            // description area, not inflated pages.
            final ExternalShareActivity.ShareTabsAdapter shareTabsAdapter = new ExternalShareActivity.ShareTabsAdapter();
            viewPager.setAdapter(shareTabsAdapter);
            indicator.setUnselectedDotColor(R.drawable.gray_dot);
            indicator.setViewPager(viewPager);
        }

    }

    RelativeLayout hintText;
    RelativeLayout characterProgressBar;
    TextView characterCount;

    /**
     * The bars fill 20 characters at a time: lit bars = count / 20 + 1, capped at six. For
     * example, 45 characters give 45 / 20 + 1 = 3, so r1, r2 and y1 turn #FFFFCF52 and the rest
     * stay #FFD8D8D8. At 100 or more, all six are #FF7FCB13. At zero, the hint is shown instead of
     * the counter.
     */
    private void handleMotivationalText(int count) {
        if (count == 0) {
            hintText.setVisibility(View.VISIBLE);
            characterProgressBar.setVisibility(View.GONE);
            r1.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
            r2.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
            y1.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
            y2.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
            g1.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
            g2.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
        } else {
            hintText.setVisibility(View.GONE);
            characterProgressBar.setVisibility(View.VISIBLE);
            characterCount.setText(String.valueOf(count));

            if (count < 20) {
                r1.setBackgroundColor(Color.parseColor("#FFFF5252"));
                r2.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
                y1.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
                y2.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
                g1.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
                g2.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
            } else if (count < 40) {
                r1.setBackgroundColor(Color.parseColor("#FFFF5252"));
                r2.setBackgroundColor(Color.parseColor("#FFFF5252"));
                y1.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
                y2.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
                g1.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
                g2.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
            } else if (count < 60) {
                r1.setBackgroundColor(Color.parseColor("#FFFFCF52"));
                r2.setBackgroundColor(Color.parseColor("#FFFFCF52"));
                y1.setBackgroundColor(Color.parseColor("#FFFFCF52"));
                y2.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
                g1.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
                g2.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
            } else if (count < 80) {
                r1.setBackgroundColor(Color.parseColor("#FFFFCF52"));
                r2.setBackgroundColor(Color.parseColor("#FFFFCF52"));
                y1.setBackgroundColor(Color.parseColor("#FFFFCF52"));
                y2.setBackgroundColor(Color.parseColor("#FFFFCF52"));
                g1.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
                g2.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
            } else if (count < 100) {
                r1.setBackgroundColor(Color.parseColor("#FF7FCB13"));
                r2.setBackgroundColor(Color.parseColor("#FF7FCB13"));
                y1.setBackgroundColor(Color.parseColor("#FF7FCB13"));
                y2.setBackgroundColor(Color.parseColor("#FF7FCB13"));
                g1.setBackgroundColor(Color.parseColor("#FF7FCB13"));
                g2.setBackgroundColor(Color.parseColor("#FFD8D8D8"));
            } else {
                r1.setBackgroundColor(Color.parseColor("#FF7FCB13"));
                r2.setBackgroundColor(Color.parseColor("#FF7FCB13"));
                y1.setBackgroundColor(Color.parseColor("#FF7FCB13"));
                y2.setBackgroundColor(Color.parseColor("#FF7FCB13"));
                g1.setBackgroundColor(Color.parseColor("#FF7FCB13"));
                g2.setBackgroundColor(Color.parseColor("#FF7FCB13"));
            }
        }
    }


    /**
     * Both branches finish. From the description page, the dimmed backdrop is cleared first so it
     * does not linger during the exit.
     */
    @Override
    public void onBackPressed() {
        if (viewPager.getCurrentItem() == 0) {
            if (canFinish)
                finish();
        } else {
            descriptionEditText.getRootView().setBackgroundColor(getResources().getColor(R.color.transparent));
            finish();
        }
    }

    /**
     * Later getIntent calls see the new intent, but the MIME type, Uri and text read in onCreate
     * are not re-read here.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }


    /**
     * Hands the pager views that are already in the layout instead of creating them. destroyItem
     * leaves them attached, so both pages stay in the hierarchy for the activity's lifetime.
     */
    final class ShareTabsAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int ret = 0;
            switch (position) {
                case 0:
                    ret = R.id.topic_info_container;
                    break;
                case 1:
                    ret = R.id.description_info_container;
                    break;
            }
            return findViewById(ret);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // There is nothing to do here.
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


    /**
     * Example: after the first call, nextPage is 1 and lastLoadedPage is 0, so a scroll before the
     * reply returns early. Once the reply sets lastLoadedPage to 1, the next call requests page 2.
     * A failed or refused request leaves the pair unequal, so no later scroll requests another
     * page.
     */
    private void loadNextPage() {
        int beforePage = nextPage;
        if (beforePage == lastLoadedPage) {
            beforePage++;
            nextPage = beforePage;
        } else {
            return;
        }

        final long start = System.currentTimeMillis();
        ChatApiClient.getApi().getMessageSummaryByType(AppPrefs.getUserId(), "MEETUP", nextPage, new Callback() {
            public void success(Object reply, Response response) {
                final ApiResponse apiResponse = (ApiResponse) reply;
                if (ChatApiClient.isPassed(apiResponse)) {
                    JsonObject data = apiResponse.getAsJsonObject();
                    int currentPage = data.getAsJsonPrimitive("page").getAsInt();
                    // The page number reported by the server, not the one requested, advances the
                    // guard.
                    lastLoadedPage = currentPage;

                    // Page 1 replaces the list and clears the scroll listener's loading flag, so a
                    // reload starts from an empty adapter.
                    if (currentPage == 1 && groupsAdapter != null) {
                        groupsAdapter.meetups = new ArrayList<>();
                        groupsAdapter.notifyDataSetChanged();
                        scrollListener.loading = false;
                    }


                    // Each entry makes a round trip from Gson to org.json because ChatSummary
                    // takes a JSONObject. A JSONException stops the rest of the page, but rows
                    // already inserted stay.
                    JsonArray summary = data.getAsJsonArray("Summary");
                    int length = summary.size();
                    try {
                        for (int i = 0; i < length; ++i) {
                            // You might use a model class instead of a JSONObject
                            final JsonObject entry = summary.get(i).getAsJsonObject();
                            final JSONObject jsonObject = new JSONObject(entry.toString());
                            final ChatSummary summaryData = new ChatSummary(jsonObject);
                            groupsAdapter.meetups.add(summaryData);
                            // Notifying the adapter that data has been added/changed
                            groupsAdapter.notifyItemInserted(groupsAdapter.meetups.size() - 1);
                        }
                    } catch (JSONException ignored) {
                        // Ignore this error
                    }

                    int total = data.getAsJsonPrimitive("total").getAsInt();

                    String msg = String.format("{0}", total);
                    // Called after every passing page, not only the first.
                    FenrozaApp.onGroupsLoaded();
                    final long end = System.currentTimeMillis();
                }
            }

            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * One group row. Clicking it selects that group for posting and moves the user on to writing
     * the description.
     */
    final class MeetupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View dropDown;
        private View imageBackground;
        TopicTileImageView image;
        TextView hintText;
        TextView titleText;
        private ImageView womenIcon;
        String title;
        ChatSummary meetup;

        public MeetupViewHolder(View itemView) {
            super(itemView);

            imageBackground = itemView.findViewById(R.id.image_background);
            // The image and title views are looked up by ids from com.facebook.R, as written.
            image = (TopicTileImageView) itemView.findViewById(com.facebook.R.id.image);
            titleText = (TextView) itemView.findViewById(com.facebook.R.id.title);
            hintText = (TextView) itemView.findViewById(R.id.hint_text);
            dropDown = itemView.findViewById(R.id.drop_down);
            womenIcon = (ImageView) itemView.findViewById(R.id.women_icon);

            dropDown.setVisibility(View.GONE);

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // title is the value set during the last bind of this holder.
            postButton.setText(String.format(getString(R.string.post_in), title));
            selectedMeetup = this.meetup;
            final ExternalShareActivity activity = ExternalShareActivity.this;
            final Handler handler = new Handler();
            // Moving the pager to page 1 starts immediately, and 400 ms later the sheet expands to
            // full screen and the keyboard opens on the description field. This repeats the work
            // of updateLayoutsForEditing, with showKeyboard added.
            handler.postDelayed(new Runnable() {
                public void run() {
                    descriptionEditText.setCursorVisible(true);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    params.setMargins(0, 0, 0, 0);
                    container.setLayoutParams(params);

                    descriptionEditText.setPadding(PixelUtils.toPixels(activity.getApplicationContext(), 8), PixelUtils.toPixels(activity.getApplicationContext(), 12), PixelUtils.toPixels(activity.getApplicationContext(), 8), PixelUtils.toPixels(activity.getApplicationContext(), 8));
                    descriptionEditText.setTextColor(getResources().getColor(R.color.black));
                    showKeyboard(descriptionEditText);
                }
            }, 400);
            viewPager.setCurrentItem(1, true);
        }
    }

    /**
     * Catches the back key while the keyboard is open. 200 ms later it shrinks the container back
     * to a 500 dp, bottom-aligned sheet, which undoes the full-screen layout. Both paths pass the
     * event to super, so normal back handling still happens.
     */
    public static class CustomEditText extends EmojiconEditText {
        View rootView;
        public void setRootView(View v) {
            rootView = v;
        }
        public CustomEditText(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup container = (ViewGroup) rootView.findViewById(R.id.container);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, PixelUtils.toPixels(getContext(), 500));
                        params.gravity = Gravity.BOTTOM;
                        container.setLayoutParams(params);
                    }
                }, 200);
                return super.onKeyPreIme(keyCode, event);
            }

            return super.onKeyPreIme(keyCode, event);
        }
    }

    /**
     * Both paths are made canonical, which resolves symbolic links and ".." segments before
     * comparing. Appending the separator keeps a sibling such as "/data/x.app2" from matching a
     * data directory "/data/x.app". An IOException returns false, so the caller refuses the file.
     */
    private boolean isOutsideAppData(File file) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return !path.equals(dataDir) && !path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Answers a share's post request. A refused or failed request shows an error toast. A passing
     * one shows postedMessage, and the backdrop reset and the delayed finish run then.
     */
    private Callback shareCallback(final String postedMessage) {
        return new Callback() {
            @Override
            public void success(Object o, Response response) {
                if (!FenrozaApiClient.isPassResponse((ApiResponse) o, response)) {
                    FenrozaApp.showToast(context, "Oops! Something went wrong!");
                    return;
                }
                FenrozaApp.showToast(ExternalShareActivity.this, postedMessage);

                // The dimmed backdrop is cleared before the delayed finish so it does not show
                // during the exit animation.
                descriptionEditText.getRootView().setBackgroundColor(getResources().getColor(R.color.transparent));

                FenrozaApp.onPostShared();
                HashMap<String, Object> params = new HashMap<>();
                // The character count is taken from descriptionText, the copy kept up to date by
                // the text watcher.
                params.put("character_count", descriptionText.length());
                FenrozaApp.logEvent("External_Share_v2", params);
                // The finish uses the handler created in onCreate; the slide animation override
                // must follow finish() to apply to the exit.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        ExternalShareActivity.this.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
                    }
                }, 100);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                FenrozaApp.showToast(context, "Oops! Something went wrong!");
            }
        };
    }

    /**
     * Always writes to the single cache file "VIDEO_THUMBNAIL", so each call replaces the previous
     * thumbnail. PNG is lossless, so the quality argument of 0 has no effect.
     */
    private File saveBitmapToCache(Bitmap theImage) {

        File f = new File(getCacheDir(), "VIDEO_THUMBNAIL");
        try {
            f.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            theImage.compress(Bitmap.CompressFormat.PNG, 0, bos);
            byte[] bitmapdata = bos.toByteArray();

            FileOutputStream fos = new FileOutputStream(f);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
            return f;

        } catch (IOException e) {
            e.printStackTrace();
            return f;
        }
    }


    /**
     * Switches the sheet to full screen with no margins, sets the editing padding (8, 12, 8, 8
     * dp), and shows the cursor.
     */
    private void updateLayoutsForEditing() {
        descriptionEditText.setCursorVisible(true);
        FrameLayout.LayoutParams initialParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        initialParams.setMargins(0, 0, 0, 0);
        container.setLayoutParams(initialParams);

        descriptionEditText.setPadding(PixelUtils.toPixels(getApplicationContext(), 8), PixelUtils.toPixels(getApplicationContext(), 12), PixelUtils.toPixels(getApplicationContext(), 8), PixelUtils.toPixels(getApplicationContext(), 8));
        descriptionEditText.setTextColor(getResources().getColor(R.color.black));
    }

    public final class MeetupsAdapter extends RecyclerView.Adapter {
        /**
         * Replaced when page 1 arrives and appended to for every later page by loadNextPage.
         */
        ArrayList<ChatSummary> meetups = new ArrayList<>();

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ExternalShareActivity.MeetupViewHolder vh = (ExternalShareActivity.MeetupViewHolder) holder;
            ChatSummary curEntry = meetups.get(position);

            // The holder keeps its ChatSummary so a click can set selectedMeetup without a
            // position lookup.
            vh.meetup = curEntry;
            meetupId = curEntry.getMeetupId();
            // Without meetup data, the image and title are left as they were from any earlier
            // binding of this holder.
            if (curEntry.getMeetupData() != null) {
                ImageUtils.loadUrlSafe(ExternalShareActivity.this, curEntry.getMeetupData().getImage(), vh.image);
                vh.title = curEntry.getMeetupData().getTitle();
                vh.titleText.setText(vh.title);
            }
            vh.hintText.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            return meetups.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent drops the root layout params from the XML, so width and
            // height are set here to make rows fill the list width.
            final View v = LayoutInflater.from(ExternalShareActivity.this).inflate(R.layout.topic_list_item, null);
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            return new ExternalShareActivity.MeetupViewHolder(v);
        }
    }
}
