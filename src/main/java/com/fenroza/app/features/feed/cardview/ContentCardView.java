/*
 * Shows one feed card with the author's picture and name and a post image that can be replaced by
 * a muted, auto-playing video. The card listens on the event bus only while it is attached to a
 * window. A ListPosition event whose position equals this card's position field starts video
 * setup. Detaching unregisters the card and releases the player. Callers must set post and
 * position before video setup can run.
 */
package com.fenroza.app.features.feed.cardview;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenroza.app.FeedPost;
import com.fenroza.app.ImageLoadListener;
import com.fenroza.app.ImageUtils;
import com.fenroza.app.ListPosition;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.fenroza.app.custom.DynamicHeightNetworkImageView;
import com.fenroza.app.custom.DynamicHeightVideoView;
import com.fenroza.app.datamodel.User;
import com.makefriends.status.video.R;

import org.greenrobot.eventbus.ThreadMode;

public class ContentCardView extends LinearLayout {

  @BindView(R.id.imageview_user_profile_picture)
  ImageView imageViewUserProfilePic;
  @BindView(R.id.imageview_post_image)
  DynamicHeightNetworkImageView imageViewUserPostPic;
  @BindView(R.id.textview_user_name)
  TextView textViewUserName;
  @BindView(R.id.play_icon)
  public ImageView playIcon;
  @BindView(R.id.videoview_post_video)
  public DynamicHeightVideoView videoView;
  /**
   * Index in the feed list, compared against ListPosition events to decide which card plays.
   */
  public int position;
  private View contentView;
  public FeedPost post;
  public User user;

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    EventBus.getDefault().register(this);
  }

  public void setImageViewUserProfilePic(String profilePic) {
    ImageUtils.loadUrlWithFallback(getContext(), profilePic,
        com.facebook.R.drawable.com_facebook_profile_picture_blank_square, imageViewUserProfilePic);
  }

  /**
   * color must be a string Color.parseColor accepts, such as "#RRGGBB", or it throws
   * IllegalArgumentException. The aspect ratio is width over height, so 1080 by 1350 gives 0.8.
   * The image is shown and the video hidden until playback is prepared.
   */
  public final void bindPostImage(String image, float imageWidth, float imageHeight, String color) {
    imageViewUserPostPic.setBackgroundColor(Color.parseColor(color));
    imageViewUserPostPic.setAspectRatio(imageWidth / imageHeight);
    imageViewUserPostPic.setVisibility(VISIBLE);
    videoView.setVisibility(GONE);
    // This listener is created but never handed to the image loader.
    new ImageLoadListener() {
      @Override
      public boolean onLoadFailed() {
        return false;
      }

      @Override
      public boolean onResourceReady() {
        if (post.isVideo()) {
          if (!videoView.isPlaying()) {
            setupVideoPlayback();
          }
        }
        return false;
      }
    };
    ImageUtils.loadOptimalUrl(getContext(), image, imageViewUserPostPic);
  }

  public void setTextViewUserName(String userName) {
    textViewUserName.setText(userName);
  }

  public ContentCardView(Context context) {
    super(context);
    contentView = LayoutInflater.from(context).inflate(R.layout.cardview_content, this);
    // ButterKnife.bind finds ContentCardView_ViewBinding by its name, and that class fills the
    // @BindView fields from the inflated layout.
    ButterKnife.bind(this, contentView);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onAutoPlay(ListPosition event) {
    if (position == event.getPositon()) {
      setupVideoPlayback();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Unregistering here pairs with onAttachedToWindow, so removed or recycled cards stop reacting
    // to autoplay events. release frees the player.
    EventBus.getDefault().unregister(this);
    videoView.release();
  }

  private void setupVideoPlayback() {
    // Does nothing for posts that are not videos.
    if (post.isVideo()) {
      // Muted and without audio focus, so feed autoplay does not take audio focus from other
      // playback.
      videoView.setHandleAudioFocus(false);
      videoView.setAspectRatio(post.imageWidth / post.imageHeight);
      videoView.setVolume(0.0F);
      videoView.setVideoURI(Uri.parse(post.getVideoUrl()));
      // The static image is swapped for the video only once the player is prepared, so the card
      // never shows an empty player.
      videoView.setOnPreparedListener(new OnPreparedListener() {
        @Override
        public void onPrepared() {
          playIcon.setVisibility(View.GONE);
          videoView.setVisibility(VISIBLE);
          imageViewUserPostPic.setVisibility(GONE);
          videoView.start();
        }
      });
      videoView.setOnCompletionListener(new OnCompletionListener() {
        @Override
        public void onCompletion() {
          // Shows the play icon again when playback ends and leaves the video visible.
          playIcon.setVisibility(View.VISIBLE);
        }
      });
    }
  }
}
