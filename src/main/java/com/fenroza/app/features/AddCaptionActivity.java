/*
 * Previews one picked media item, either a video played in place or an image or GIF, under the
 * header of a meetup, and collects a caption typed in an emoji-capable field. onCreate reads the
 * intent extras, classifies the media into mediaType and shows the matching view. sendCaption then
 * checks the file size and hands the uri, GIF url, caption and type to the meetup screen. When the
 * caller's name contains LiveMeetupActivity the data goes back as an activity result; otherwise a
 * new LiveMeetupActivity is started and this screen finishes.
 */
package com.fenroza.app.features;

import com.google.gson.Gson;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.fenroza.app.ChatSummary;
import com.fenroza.app.ImageUtils;
import com.fenroza.app.KeyboardHelper;
import com.fenroza.app.MainActivity;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.fenroza.app.ViewUtils;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.custom.emoji.EmojiconEditText;
import com.fenroza.app.custom.emoji.KeyBoardSwitchButton;
import com.fenroza.app.features.meetups.LiveMeetupActivity;
import com.makefriends.status.video.R;

import java.io.File;

public class AddCaptionActivity extends MainActivity {
    ImageView sendButton;
    View footerActive;
    EmojiconEditText chatEditText;
    VideoView videoView;
    View chatFooter;
    ImageView meetupImage;
    TextView meetupDescription;
    TextView meetupName;
    ChatSummary messageSummary;
    Uri imageUri;
    KeyBoardSwitchButton keyboardSwitchButton;
    boolean ready = true;
    View rootView;
    private ImageView imageView;
    private ImageView gifImageView;
    ImageView backButton;
    String callingActivity = "";
    private String gifUrl;
    // media type: 0 = video, 1 = image, 2 = gif
    private int mediaType = 5;
    private ObjectAnimator animator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_caption_screen);
        Window window = getWindow();
        // The window is forced out of fullscreen and translucent status so the status bar is drawn
        // with the solid color set below; setStatusBarColor only exists from API 21.
        window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // finally change the color
        if (Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }

        ViewUtils.tintProgressBar(this, (ProgressBar) findViewById(R.id.progress_bar));
        keyboardSwitchButton = (KeyBoardSwitchButton) findViewById(R.id.keyboard_switch_action);
        videoView = (VideoView) findViewById(R.id.video_view);
        sendButton = (ImageView) findViewById(R.id.sendBtn);
        rootView = findViewById(R.id.root_view);
        footerActive = findViewById(R.id.c_footer_active);
        chatEditText = (EmojiconEditText) findViewById(R.id.chat_edit_text);
        chatFooter = findViewById(R.id.chat_footer);
        imageView = (ImageView) findViewById(R.id.image);
        gifImageView = (ImageView) findViewById(R.id.gif_image);
        // Gson returns null for a missing extra, so messageSummary may be null, and later uses
        // check for that.
        messageSummary = new Gson().fromJson(getIntent().getStringExtra("messageSummaryModel"), ChatSummary.class);
        imageUri = getIntent().getParcelableExtra("imageUri");
        callingActivity = getIntent().getStringExtra("callingActivity");
        gifUrl = getIntent().getStringExtra("gifurl");
        // A GIF url wins over the uri and gives type 2. Otherwise the uri's file extension is
        // mapped to a MIME type: a uri ending in clip.mp4 gives video/mp4 and type 0, while an
        // image type or an unknown extension gives 1. With neither a GIF url nor a uri, mediaType
        // keeps its initial 5.
        if (TextUtils.isEmpty(gifUrl)) {
            if (imageUri != null) {
                String extension = MimeTypeMap.getFileExtensionFromUrl(imageUri.toString());
                if (MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) != null) {
                    if (MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension).contains("video"))
                        mediaType = 0;
                    else if (TextUtils.isEmpty(gifUrl))
                        mediaType = 1;
                } else
                    mediaType = 1;
            }
        } else
            mediaType = 2;


        // Videos start playing on their own as soon as the player reports that it is prepared.
        if (mediaType == 0) {
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoURI(imageUri);
            videoView.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared() {
                    videoView.start();
                }
            });
        } else {
            // Every non-video case, including the untyped 5, uses the image view: a GIF is loaded
            // from its url, and anything else from the uri.
            imageView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(gifUrl)) {
                ImageUtils.loadUrlSafe(this, gifUrl, imageView);
            } else {
                ImageUtils.loadUriPlaceholder(this, imageUri, imageView);
            }
        }
        meetupImage = (ImageView) findViewById(R.id.meetup_image);
        meetupDescription = (TextView) findViewById(R.id.meetup_description);
        meetupName = (TextView) findViewById(R.id.meetup_name);
        backButton = (ImageView) findViewById(R.id.back_button);

        chatEditText.setEnabled(true);
        chatEditText.setClickable(true);
        chatEditText.setFocusable(true);
        chatEditText.setFocusableInTouchMode(true);

        // The meetup header is filled only when both the summary and its meetup data are present;
        // otherwise the views keep their layout defaults.
        if (messageSummary != null && messageSummary.getMeetupData() != null) {
            ImageUtils.loadUrlSafe(this, messageSummary.getMeetupData().getImage(), meetupImage);
            meetupName.setText(messageSummary.getMeetupData().getTitle());
            meetupDescription.setText(messageSummary.getMeetupData().getText());
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        footerActive.setVisibility(View.VISIBLE);
        chatFooter.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom == 0 && top == 0 && right == 0 && left == 0)
                    return;
            }
        });

        // The click event is logged after sendCaption returns, even when sendCaption stopped at
        // the size check.
        sendButton.setOnClickListener(v -> {
            sendCaption();
            FenrozaApp.logEvent("Clicked on Message Send");
        });

        final KeyboardHelper keyboardHelper = new KeyboardHelper(this, rootView);
        keyboardHelper.init();
        keyboardHelper.attach(chatEditText, keyboardSwitchButton);
    }

    @Override
    public void onBackPressed() {

        // Any running animator is cancelled before the activity finishes; calling
        // overridePendingTransition right after finish gives no enter animation and a fade-out
        // exit.
        if (animator != null) animator.cancel();
        finish();
        overridePendingTransition(0, android.R.anim.fade_out);
        FenrozaApp.logEvent("Clicked back on Enter Caption page");
    }

    private void sendCaption() {
        if (imageUri != null) {
            // Integer division by 1024*1024 truncates to whole megabytes, so a 30.9 MB file counts
            // as 30 and passes, while a 31 MB file is rejected. If the uri path does not name a
            // readable file, File.length() returns 0 and the check passes.
            if ((new File(imageUri.getPath()).length() / (1024 * 1024)) > 30) {
                FenrozaApp.showToast(this, "File size exceeds 30MB limit.Please choose another video.");
                return;
            }
        }
        Intent intent = null;
        // A caller whose name contains LiveMeetupActivity gets the caption data back as a
        // RESULT_OK result and this screen closes; the serialized summary is not included on this
        // path.
        if (callingActivity != null && callingActivity.contains("LiveMeetupActivity")) {
            intent = new Intent();
            // The meetup id is added only when messageSummary is present.
            if (messageSummary != null)
                intent.putExtra("ARG_MEETUP_ID", messageSummary.getMeetupId());
            intent.putExtra("ARG_POST_URI", imageUri);
            intent.putExtra("ARG_GIF_URL", gifUrl);
            intent.putExtra("ARG_MEDIA_CAPTION", chatEditText.getText().toString());
            intent.putExtra("ARG_MEDIA_TYPE", mediaType);
            setResult(Activity.RESULT_OK, intent);
            finish();
            return;
        } else {
            // Any other caller, including a null callingActivity, leads to a fresh
            // LiveMeetupActivity that receives the same extras plus the whole summary as JSON.
            intent = new Intent(this, LiveMeetupActivity.class);
        }

        if (messageSummary != null)
            intent.putExtra("ARG_MEETUP_ID", messageSummary.getMeetupId());
        intent.putExtra("ARG_POST_URI", imageUri);
        intent.putExtra("ARG_GIF_URL", gifUrl);
        intent.putExtra("ARG_MEDIA_CAPTION", chatEditText.getText().toString());
        intent.putExtra("ARG_MEDIA_TYPE", mediaType);
        intent.putExtra("messageSummaryModel", new Gson().toJson(messageSummary));
        startActivity(intent);
        finish();
    }
}
