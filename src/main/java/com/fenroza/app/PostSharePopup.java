/*
 * Shows a bottom popup for sharing a post. bindPost must be called before any share button is
 * tapped, because every handler reads post, which is null until then. The WhatsApp and more
 * buttons go through shareVia, which builds text from the post's share link and dismisses the
 * popup. The in-app button opens ShareActivity with the post id and type. The abstract onDismissed
 * runs on every close, whatever closed the popup.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.datamodel.PostData;
import com.fenroza.app.features.posts.details.ShareActivity;
import com.makefriends.status.video.R;

public abstract class PostSharePopup {

    PopupWindow popupWindow;
    Context context;

    public TextView titleView;

    private ImageView dismissButton;

    private View contentView;

    /**
     * Null until bindPost sets it, and rebuilt from the JSON on each bindPost call.
     */
    public PostData post;
    private LinearLayout fenrozaShareLayout;
    private LinearLayout whatsappShareLayout;
    private View anchorView;


    public PostSharePopup(Context context, View anchorView) {
        this.context = context;
        this.anchorView = anchorView;

        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(R.layout.popup_new_share, null, false);


        // initializing the popupWindow
        int width = Math.round(this.context.getResources().getDisplayMetrics().widthPixels);
        int height = ViewUtils.measureHeight(contentView);
        // The popup is the full screen width by the measured layout height, and focusable.
        popupWindow = new PopupWindow(contentView, width, height, true);

        popupWindow.setContentView(contentView);
        popupWindow.setFocusable(true);
        // Together with the transparent, non-null background below, this lets an outside tap close
        // the popup.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        popupWindow.setAnimationStyle(R.style.CreatePostPopupAnimation);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onDismissed();
            }
        });


        // init views
        titleView = (TextView) contentView.findViewById(R.id.textview_share_title);
        // Passing the current typeface keeps its font family and changes only the weight to bold.
        titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
        dismissButton = (ImageView) contentView.findViewById(R.id.imageview_dismis_action);
        fenrozaShareLayout = (LinearLayout) contentView.findViewById(R.id.linearlayout_share_fenroza);
        whatsappShareLayout = (LinearLayout) contentView.findViewById(R.id.linearlayout_share_whatsapp);

        // bind actions
        whatsappShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareVia("WHATSAPP");
                FenrozaApp.logShareAction();
            }
        });
        fenrozaShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(context, ShareActivity.class);
                in.putExtra("KEY_POST_ID", post.id);
                in.putExtra("KEY_POST_TYPE", post.postType);
                context.startActivity(in);
                // The popup is dismissed after the activity is started, so onDismissed runs only
                // after the new screen is requested.
                popupWindow.dismiss();
                FenrozaApp.logShareAction();
            }
        });
        contentView.findViewById(R.id.linearlayout_share_fb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share text and image are prepared, but no Facebook share is started
                String shareLink = post.getShareLink();

                String shareText = context.getString(R.string.p_share_post_type_meet_text) + " " + shareLink;
                post.getShareText();

                String imageUrl = post.imageUrl;
                if (TextUtils.isEmpty(imageUrl)) {
                    imageUrl = post.previewImageUrl;
                }
                TextUtils.isEmpty(imageUrl);

                popupWindow.dismiss();
                FenrozaApp.logShareAction();
            }
        });
        contentView.findViewById(R.id.linearlayout_share_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareVia("OTHER");
                FenrozaApp.logShareAction();
            }
        });
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

    }

    public void show() {
        int yOffset = ViewUtils.getNavigationBarHeight(context);
        // Only the navigation bar height is used as the offset. The anchor's height is not added.
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, yOffset);
    }


    public void bindPost(JsonObject data) {
        this.post = new PostData(data);

        // Question posts get the ask-for-answers title. Every other type, including a null type,
        // gets the share-with-friends title.
        if (PostType.question.equals(this.post.postType)) {
            titleView.setText(R.string.fenroza_share_popup_ask_answer_from);
        } else {
            titleView.setText(R.string.fenroza_Share_Popup_share_post_with_friends);
        }
    }

    public void shareVia(String switcher) {
        String shareLink = post.getShareLink();
        // The resource text, a space, and the post's share link.
        String shareText = context.getString(R.string.p_share_post_type_meet_text) + " " + shareLink;

        // The match ignores case, so "whatsapp" also matches. Any other value, such as "OTHER",
        // opens the generic chooser.
        if ("WHATSAPP".equalsIgnoreCase(switcher)) {
            ShareHelper.shareText(context, shareText);
        } else {
            Intent txtIntent = new Intent();
            txtIntent.setAction(Intent.ACTION_SEND);
            txtIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            txtIntent.setType("text/plain");

            ShareHelper.showShareChooser(context, txtIntent, context.getString(R.string.fenroza_content_share_title));
        }
        // Runs for both branches, so the popup closes once the share has been handed off.
        popupWindow.dismiss();
    }

    public abstract void onDismissed();
}
