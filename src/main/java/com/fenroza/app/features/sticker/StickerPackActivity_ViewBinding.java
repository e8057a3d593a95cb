/*
 * Looks up four views by id under the given root and stores each in a field of a
 * StickerPackActivity: the header title, back button, done button and sticker list. unbind drops
 * only this object's reference to the activity.
 */
package com.fenroza.app.features.sticker;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.fenroza.app.ViewFinder;
import com.makefriends.status.video.R;

public class StickerPackActivity_ViewBinding implements Unbinder {
    private StickerPackActivity activity;

    /**
     * Each lookup passes the id, a description string naming the target field, and the class the
     * view is expected to have.
     */
    public StickerPackActivity_ViewBinding(StickerPackActivity activity, View view) {
        this.activity = activity;
        activity.textViewHeaderTitle = ViewFinder.findRequiredViewAsType(view, R.id.textview_header_title, "field 'textViewHeaderTitle'", TextView.class);
        activity.buttonBack = ViewFinder.findRequiredViewAsType(view, R.id.imageview_back_button, "field 'buttonBack'", ImageView.class);
        activity.buttonDone = ViewFinder.findRequiredViewAsType(view, R.id.textview_done, "field 'buttonDone'", TextView.class);
        activity.recyclerViewStickers = ViewFinder.findRequiredViewAsType(view, R.id.recyclerview_sticker_holder, "field 'recyclerViewStickers'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        // Clearing this reference leaves the activity's view fields as they are. A second call
        // just assigns null again.
        activity = null;
    }
}
