/*
 * Dialog shown over a LiveMeetupActivity, prompting the user to buy gold to join a premium meetup.
 * The constructor casts its context to LiveMeetupActivity and blurs that activity's root view. The
 * blur runs either as a BlurTask or in place from the view's drawing cache. It then inflates the
 * layout, binds views and wires the join button. Join opens GetAddaGoldActivity through the
 * activity with request code 6516, so the purchase result arrives in the activity's
 * onActivityResult. MeetupUsersCallback fills the attendee views and count, and back presses are
 * forwarded to the activity.
 */
package com.fenroza.app.features.inapppurchase.addagold;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenroza.app.BlurOptions;
import com.fenroza.app.BlurProcessor;
import com.fenroza.app.BlurTask;
import com.fenroza.app.BuilderCallback;
import com.fenroza.app.MeetupImageBuilder;
import com.fenroza.app.OnlineUserViewFactory;
import com.fenroza.app.features.meetups.LiveMeetupActivity;
import com.makefriends.status.video.R;

public class PremiumGroupDialog extends Dialog {

  @BindView(R.id.container)
  LinearLayout linearLayoutContainer;

  @BindView(R.id.textview_meetup_title)
  public TextView textViewMeetupTitle;

  @BindView(R.id.textview_meetup_description)
  public TextView textViewMeetupDescription;

  @BindView(R.id.textview_num_user)
  TextView textViewNumUserGoing;

  @BindView(R.id.textview_join_button)
  public TextView textViewJoinButton;


  @BindView(R.id.textView_total_users)
  TextView textViewTotalUsers;

  @BindView(R.id.overlapping_queue_layout)
  LinearLayout overlappingQueueLayout;

  private Context context;
  /**
   * Replaced by MeetupUsersCallback on each successful attendee request.
   */
  OnlineUserViewFactory adapter;

  public PremiumGroupDialog(Context context) {
    super(context, R.style.CustomDialogTheme2);
    this.context = context;
    // Any context other than a LiveMeetupActivity fails this cast with ClassCastException.
    LiveMeetupActivity liveMeetupActivity = (LiveMeetupActivity) PremiumGroupDialog.this.context;

    // Blur the meetup screen shown behind the dialog.
    MeetupImageBuilder.Builder mBuilder = MeetupImageBuilder.create(liveMeetupActivity.context).setBlurRadius(25);
    mBuilder.options.downsampleFactor = 2;
    final RelativeLayout image = liveMeetupActivity.rootView;
    // Uses the measured size, so the root view must already have been measured, or both values are
    // 0.
    mBuilder.options.width = image.getMeasuredWidth();
    mBuilder.options.height = image.getMeasuredHeight();

    if (mBuilder.useBlurTask) {
      // Asynchronous path: the BuilderCallback receives the blur result for this root view.
      BlurTask task = new BlurTask(image, mBuilder.options, new BuilderCallback(mBuilder, image));
      task.execute();
    } else {
      Resources res = mBuilder.context.getResources();
      BlurOptions options = mBuilder.options;
      image.setDrawingCacheEnabled(true);
      // Discarding any old cache makes getDrawingCache render the view's current content.
      image.destroyDrawingCache();
      image.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
      Bitmap source = image.getDrawingCache();

      Bitmap blurredBitmap = BlurProcessor.blur(image.getContext(), source, options);
      // The cache bitmap is recycled after blurring.
      source.recycle();
      BitmapDrawable drawable = new BitmapDrawable(res, blurredBitmap);
      mBuilder.apply(image, drawable);
    }

    // Android requires window features to be requested before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dialog_paid_group);

    // Binding must follow setContentView so the bound views exist.
    ButterKnife.bind(this);
    textViewJoinButton.setOnClickListener(this::onJoinClicked);
  }


  @Override
  public void onBackPressed() {
    ((LiveMeetupActivity) context).onBackPressed();
  }

  private void onJoinClicked(View view) {
    Intent intent = new Intent(this.context, GetAddaGoldActivity.class);

    ((LiveMeetupActivity) PremiumGroupDialog.this.context).startActivityForResult(intent, 6516);
  }
}
