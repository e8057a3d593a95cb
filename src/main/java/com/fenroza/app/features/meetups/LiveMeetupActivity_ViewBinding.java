/*
 * Fills every view field of a LiveMeetupActivity from a view hierarchy and later clears them
 * again. The constructor looks up each id under source through ViewFinder, asks for it as the
 * field's view class, and writes the result straight into the activity's fields. unbind reverses
 * this: it nulls the same fields and drops its reference to the activity. It may be called only
 * once. The two methods must therefore list the same fields.
 */
package com.fenroza.app.features.meetups;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.fenroza.app.ViewFinder;
import com.fenroza.app.custom.OnlineUsersTopBar;
import com.fenroza.app.custom.emoji.EmojiconEditText;
import com.fenroza.app.custom.emoji.KeyBoardSwitchButton;
import com.fenroza.app.custom.widgets.CircularImageView;
import com.fenroza.app.custom.widgets.ContextMenuTopBar;
import com.fenroza.app.custom.widgets.animationutil.LoadingPage;
import com.fenroza.app.features.ads.NativeBannerAdView;
import com.makefriends.status.video.R;

/**
 * Holds one activity from construction until unbind; after that the instance has no further use.
 */
public class LiveMeetupActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from the constructor until unbind sets it to null; that null is how a second unbind
   * is detected.
   */
  private LiveMeetupActivity target;

  /**
   * Writes the fields directly, so each one must be reachable from this package and its declared
   * type must accept the class named in its lookup. source must contain every id below, including
   * the header, footer, search, ad and download views.
   */
  public LiveMeetupActivity_ViewBinding(LiveMeetupActivity target, View source) {
    this.target = target;

    target.expiringTimeHeader = ViewFinder.findRequiredViewAsType(source, R.id.expiring_time_header, "field 'expiringTimeHeader'", FrameLayout.class);
    target.timerImageView = ViewFinder.findRequiredViewAsType(source, R.id.timer_animation, "field 'timerImageView'", LottieAnimationView.class);
    target.timerText = ViewFinder.findRequiredViewAsType(source, R.id.timer_text, "field 'timerText'", TextView.class);
    target.timerCounter = ViewFinder.findRequiredViewAsType(source, R.id.timer_counter, "field 'timerCounter'", TextView.class);
    // Field and id names differ here: the title comes from chat_user_name and the subtitle from
    // details. A layout change must therefore follow the ids, not the field names.
    target.meetupTitleText = ViewFinder.findRequiredViewAsType(source, R.id.chat_user_name, "field 'meetupTitleText'", TextView.class);
    target.meetupSubTextTV = ViewFinder.findRequiredViewAsType(source, R.id.details, "field 'meetupSubTextTV'", TextView.class);

    target.premiumTag = ViewFinder.findRequiredViewAsType(source, R.id.textview_premium_tag, "field 'premiumTag'", TextView.class);
    target.messagesListView = ViewFinder.findRequiredViewAsType(source, R.id.messageListView, "field 'messagesListView'", ListView.class);
    target.keyBoardSwitchButton = ViewFinder.findRequiredViewAsType(source, R.id.keyboard_switch_action, "field 'keyBoardSwitchButton'", KeyBoardSwitchButton.class);
    target.loadingPage = ViewFinder.findRequiredViewAsType(source, R.id.loading_page, "field 'loadingPage'", LoadingPage.class);
    target.sendButton = ViewFinder.findRequiredViewAsType(source, R.id.sendBtn, "field 'sendButton'", ImageView.class);

    target.rootView = ViewFinder.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", RelativeLayout.class);
    // Looked up without a class, unlike most fields here, so no particular view type is asked for;
    // chatFooter is looked up the same way.
    target.sendActionButtonView = ViewFinder.findRequiredView(source, R.id.c_footer_active, "field 'sendActionButtonView'");
    // The photo field reads the chat_user_picture id.
    target.communityForumPhoto = ViewFinder.findRequiredViewAsType(source, R.id.chat_user_picture, "field 'communityForumPhoto'", ImageView.class);
    target.backIcon = ViewFinder.findRequiredViewAsType(source, R.id.back_button, "field 'backIcon'", ImageView.class);

    target.chatEditText = ViewFinder.findRequiredViewAsType(source, R.id.chat_edit_text, "field 'chatEditText'", EmojiconEditText.class);

    target.chatFooter = ViewFinder.findRequiredView(source, R.id.chat_footer, "field 'chatFooter'");
    target.contextMenuTopBar = ViewFinder.findRequiredViewAsType(source, R.id.context_menu_top_bar, "field 'contextMenuTopBar'", ContextMenuTopBar.class);

    target.viewLatestButton = ViewFinder.findRequiredViewAsType(source, R.id.view_latest_button, "field 'viewLatestButton'", RelativeLayout.class);
    target.typingFrameRL = ViewFinder.findRequiredViewAsType(source, R.id.imageview_typing_frame, "field 'typingFrameRL'", RelativeLayout.class);
    target.typingAnimation = ViewFinder.findRequiredViewAsType(source, R.id.lottie_dot_animation, "field 'typingAnimation'", LottieAnimationView.class);
    target.user_typing_image = ViewFinder.findRequiredViewAsType(source, R.id.user_typing_image, "field 'user_typing_image'", CircularImageView.class);
    target.emptyChatLayout = ViewFinder.findRequiredViewAsType(source, R.id.empty_chat_layout_container, "field 'emptyChatLayout'", RelativeLayout.class);
    target.imageUpload = ViewFinder.findRequiredViewAsType(source, R.id.image_upload_button, "field 'imageUpload'", ImageView.class);

    target.replyImage = ViewFinder.findRequiredViewAsType(source, R.id.reply_view_image, "field 'replyImage'", ImageView.class);
    target.gifUploadButton = ViewFinder.findRequiredViewAsType(source, R.id.gif_upload_button, "field 'gifUploadButton'", ImageView.class);
    // Ids are used exactly as written, including the upper-case BACK_SPACE_IMAGE_BUTTON, so the
    // layout must declare that exact id.
    target.mBackSpaceImageButton = ViewFinder.findRequiredViewAsType(source, R.id.BACK_SPACE_IMAGE_BUTTON, "field 'mBackSpaceImageButton'", ImageButton.class);
    target.mClearSearchImageButton = ViewFinder.findRequiredViewAsType(source, R.id.clear_search_image_button, "field 'mClearSearchImageButton'", ImageButton.class);
    target.mSearchLayout = ViewFinder.findRequiredViewAsType(source, R.id.search_layout, "field 'mSearchLayout'", LinearLayout.class);
    target.mSearchBarEditText = ViewFinder.findRequiredViewAsType(source, R.id.search_bar_edit_text, "field 'mSearchBarEditText'", EditText.class);

    target.nativeBannerAdView = ViewFinder.findRequiredViewAsType(source, R.id.bannerAdView, "field 'nativeBannerAdView'", NativeBannerAdView.class);

    target.videoDownloadView = ViewFinder.findRequiredViewAsType(source, R.id.video_download_view, "field 'videoDownloadView'", RelativeLayout.class);
    // This id comes from the Facebook library's R class rather than the app's, so the layout must
    // use that library id for the progress bar.
    target.progressBar = ViewFinder.findRequiredViewAsType(source, com.facebook.R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.downloadPercentageText = ViewFinder.findRequiredViewAsType(source, R.id.download_percentage_text, "field 'downloadPercentageText'", TextView.class);
    target.onlineUsersTopBar = ViewFinder.findRequiredViewAsType(source, R.id.online_users_top_bar, "field 'onlineUsersTopBar'", OnlineUsersTopBar.class);

    target.chatHeader = ViewFinder.findRequiredViewAsType(source, R.id.chat_header, "field 'chatHeader'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // Copies the reference to a local first, so the fields can still be cleared after the
    // binding's own reference is dropped.
    LiveMeetupActivity target = this.target;
    // A second call finds target null and throws instead of clearing an activity that was already
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so this binding holds no activity from here on.
    this.target = null;

    // The same 36 fields the constructor set are nulled here, so the activity stops holding these
    // views. A field added to the constructor needs a matching line below.
    target.expiringTimeHeader = null;
    target.timerImageView = null;
    target.timerText = null;
    target.timerCounter = null;
    target.meetupTitleText = null;
    target.meetupSubTextTV = null;
    target.premiumTag = null;
    target.messagesListView = null;
    target.keyBoardSwitchButton = null;
    target.loadingPage = null;

    target.sendButton = null;
    target.rootView = null;
    target.sendActionButtonView = null;
    target.communityForumPhoto = null;
    target.backIcon = null;

    target.chatEditText = null;
    target.chatFooter = null;
    target.contextMenuTopBar = null;

    target.viewLatestButton = null;
    target.typingFrameRL = null;

    target.typingAnimation = null;
    target.user_typing_image = null;
    target.emptyChatLayout = null;
    target.imageUpload = null;

    target.replyImage = null;
    target.gifUploadButton = null;
    target.mBackSpaceImageButton = null;
    target.mClearSearchImageButton = null;
    target.mSearchLayout = null;
    target.mSearchBarEditText = null;

    target.nativeBannerAdView = null;

    target.videoDownloadView = null;
    target.progressBar = null;
    target.downloadPercentageText = null;
    target.onlineUsersTopBar = null;
    target.chatHeader = null;
  }
}
