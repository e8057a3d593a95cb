/*
 * Fills a HashtagViewHolder's view fields from a source view, one lookup per field. Each of the
 * fifteen fields is resolved by its layout ID and typed as the field's declared class through
 * ViewFinder.findRequiredViewAsType. Each lookup also passes a label naming the field. The
 * holder's fields are assigned directly, so they must be visible to this class in the same
 * package. unbind drops only the reference to the holder and leaves the assigned fields in place.
 */
package com.fenroza.app.features.hashtags;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.fenroza.app.ViewFinder;
import com.fenroza.app.custom.emoji.EmojiconTextView;
import com.fenroza.app.custom.widgets.OverlappingQueueLayout;
import com.makefriends.status.video.R;

public class HashtagViewHolder_ViewBinding implements Unbinder {
    private HashtagViewHolder target;

    /**
     * All lookups run against source, not the holder itself, so the holder's fields point at views
     * inside the passed-in hierarchy.
     */
    public HashtagViewHolder_ViewBinding(HashtagViewHolder target, View source) {
        this.target = target;

        target.imageViewHashtag = ViewFinder.findRequiredViewAsType(source, R.id.imageview_hashtag, "field 'imageViewHashtag'", ImageView.class);
        target.textViewHashtagTitle = ViewFinder.findRequiredViewAsType(source, R.id.textview_hashtag, "field 'textViewHashtagTitle'", TextView.class);
        target.textViewLastMessage = ViewFinder.findRequiredViewAsType(source, R.id.textview_meessage, "field 'textViewLastMessage'", EmojiconTextView.class);
        target.textViewFromFirstName = ViewFinder.findRequiredViewAsType(source, R.id.textview_first_name, "field 'textViewFromFirstName'", TextView.class);
        target.textViewActiveUserCount = ViewFinder.findRequiredViewAsType(source, R.id.textview_active_user_count, "field 'textViewActiveUserCount'", TextView.class);
        target.textViewHashtagSymbol = ViewFinder.findRequiredViewAsType(source, R.id.textview_hashtag_symbol, "field 'textViewHashtagSymbol'", TextView.class);
        target.imageButtonHashtagAction = ViewFinder.findRequiredViewAsType(source, R.id.imagebutton_replace_hashtag, "field 'imageButtonHashtagAction'", ImageView.class);
        target.overlappingQueueLayoutRecentPeople = ViewFinder.findRequiredViewAsType(source, R.id.overlappingqueuelayout_recent_people, "field 'overlappingQueueLayoutRecentPeople'", OverlappingQueueLayout.class);
        target.mainContainer = ViewFinder.findRequiredViewAsType(source, R.id.main_container, "field 'mainContainer'", LinearLayout.class);
        target.container = ViewFinder.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
        target.lottieAnimationViewLoader = ViewFinder.findRequiredViewAsType(source, R.id.lottieanimationview_loader, "field 'lottieAnimationViewLoader'", LottieAnimationView.class);
        target.linearLayoutMessageLayout = ViewFinder.findRequiredViewAsType(source, R.id.linealayout_message_layout, "field 'linearLayoutMessageLayout'", LinearLayout.class);
        target.textViewCallOutMessage = ViewFinder.findRequiredViewAsType(source, R.id.empty_loader_text, "field 'textViewCallOutMessage'", TextSwitcher.class);
        target.emptyHashtagLayout = ViewFinder.findRequiredViewAsType(source, R.id.empty_hashtag_callout, "field 'emptyHashtagLayout'", LinearLayout.class);
        target.crossIcon = ViewFinder.findRequiredViewAsType(source, R.id.cross_icon, "field 'crossIcon'", ImageView.class);
    }

    @Override
    public void unbind() {
        // After this the binding no longer refers to the holder; the holder keeps the views
        // already assigned.
        target = null;
    }
}
