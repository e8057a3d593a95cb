/*
 * Binds the cropper screen's header title, crop view, shape list, next button and back button into
 * StickerCropperActivity by resource id, and clears them again on unbind. unbind can run only
 * once; a second call throws because the target has already been set to null.
 */
package com.fenroza.app.features.sticker;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.fenroza.app.ViewFinder;
import com.makefriends.status.video.R;
import com.theartofdev.edmodo.cropper.CropImageView;

public class StickerCropperActivity_ViewBinding implements Unbinder {
  private StickerCropperActivity target;

  public StickerCropperActivity_ViewBinding(StickerCropperActivity target, View source) {
    this.target = target;

    target.textViewHeaderTitle = ViewFinder.findRequiredViewAsType(source, R.id.textview_header_title, "field 'textViewHeaderTitle'", TextView.class);
    target.cropImageView = ViewFinder.findRequiredViewAsType(source, R.id.crop_image_view, "field 'cropImageView'", CropImageView.class);
    target.recyclerViewStickerHolder = ViewFinder.findRequiredViewAsType(source, R.id.recyclerview_sticker_holder, "field 'recyclerViewStickerHolder'", RecyclerView.class);
    // The id is spelled linerlayout_next while the field is linearLayoutNextButton, so match it to
    // the layout by id.
    target.linearLayoutNextButton = ViewFinder.findRequiredViewAsType(source, R.id.linerlayout_next, "field 'linearLayoutNextButton'", LinearLayout.class);
    target.backButton = ViewFinder.findRequiredViewAsType(source, R.id.imageview_back_button, "field 'backButton'", ImageView.class);
  }

  @Override
  public void unbind() {
    StickerCropperActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the same five fields the constructor set, which must stay in step with the bindings
    // above.
    target.textViewHeaderTitle = null;
    target.cropImageView = null;
    target.recyclerViewStickerHolder = null;
    target.linearLayoutNextButton = null;
    target.backButton = null;
  }
}
