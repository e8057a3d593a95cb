/*
 * Binds seven view fields of a BaseStoryFragment by looking each id up in the given root view and
 * typing it to the field's class: the sticker button animation, the callout tooltip with its text
 * and close icon, and the sticker creation layer with its message and counter. unbind nulls the
 * same fields so the fragment stops holding those views, and it drops its own target reference
 * first so that only the first unbind call succeeds.
 */
package com.fenroza.app.features.Stories;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.fenroza.app.ViewFinder;
import com.makefriends.status.video.R;

public class BaseStoryFragment_ViewBinding implements Unbinder {
  private BaseStoryFragment target;

  /**
   * The fragment's fields are written directly, so they must be accessible from this package;
   * every lookup starts from source, so the constructor needs the already inflated root view.
   */
  public BaseStoryFragment_ViewBinding(BaseStoryFragment target, View source) {
    this.target = target;

    target.lottieViewStickerButton = ViewFinder.findRequiredViewAsType(source, R.id.lottieview_button_sticker, "field 'lottieViewStickerButton'", LottieAnimationView.class);
    target.textViewCalloutDescription = ViewFinder.findRequiredViewAsType(source, R.id.callout_description, "field 'textViewCalloutDescription'", TextView.class);
    target.imageViewIntroCalloutCloseIcon = ViewFinder.findRequiredViewAsType(source, R.id.callout_cross_icon, "field 'imageViewIntroCalloutCloseIcon'", ImageView.class);
    target.stickerTooltipContainer = ViewFinder.findRequiredViewAsType(source, R.id.relativeLayout_callout_container, "field 'stickerTooltipContainer'", RelativeLayout.class);
    target.textViewCreateStickerMessage = ViewFinder.findRequiredViewAsType(source, R.id.textview_creating_sticker_message, "field 'textViewCreateStickerMessage'", TextView.class);
    target.textViewCreateStickerCounter = ViewFinder.findRequiredViewAsType(source, R.id.textview_create_sticker_counter, "field 'textViewCreateStickerCounter'", TextView.class);
    target.createStickerLayout = ViewFinder.findRequiredViewAsType(source, R.id.relative_layout_sticker_layer, "field 'createStickerLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    BaseStoryFragment target = this.target;
    // Guards against a second unbind, since the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lottieViewStickerButton = null;
    target.textViewCalloutDescription = null;
    target.imageViewIntroCalloutCloseIcon = null;
    target.stickerTooltipContainer = null;
    target.textViewCreateStickerMessage = null;
    target.textViewCreateStickerCounter = null;
    target.createStickerLayout = null;
  }
}
