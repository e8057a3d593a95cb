/*
 * Turns user mentions, given as a JSON array of offset, length and id entries, into clickable
 * spans over the text. Tapping a mention opens the current user's account screen or the mentioned
 * user's profile.
 */
package com.fenroza.app;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.crashlytics.android.core.CrashlyticsCore;
import com.fenroza.app.application.FenrozaApp;
import com.fenroza.app.features.account.AccountActivity;
import com.fenroza.app.features.userprofile.ProfileActivity;

public final class MentionSpan extends ClickableSpan {
    TextPaint paint;
    Context context;
    private String userId;

    public static SpannableString applyMentionSpans(Context context, CharSequence text, String bubblePostPublicId, String bubballonId, JsonArray mentionOffsetLength) {
        SpannableString spannableString = new SpannableString(text);
        if (null == mentionOffsetLength) {
            return spannableString;
        }

        try {
            for (int i = 0; i < mentionOffsetLength.size(); i++) {
                JsonObject offsetValues = (JsonObject) mentionOffsetLength.get(i);
                int offset = offsetValues.get("offset").getAsInt();
                int length = offsetValues.get("length").getAsInt();
                // Entries whose end lies past the text are skipped: with text length 10, offset 8
                // and length 3 end at 11, so no span is set.
                if (offset>spannableString.length() || (offset + length ) > spannableString.length()) continue;
                String userId = offsetValues.get("id").getAsString();
                spannableString.setSpan(new MentionSpan(context, userId), offset,
                        offset + length , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (IndexOutOfBoundsException e) {
            // Only index errors are caught. The first one ends the loop, so later entries get no
            // span, and the logged exception carries both ids passed in.
            Exception invalidLengthException = new IndexOutOfBoundsException(e.getMessage().concat(" for ").concat(bubblePostPublicId).concat(" and id = ").concat(bubballonId));
            CrashlyticsCore.getInstance().logException(invalidLengthException);
        }
        return spannableString;
    }

    private MentionSpan(Context context, String userId) {
        this.context = context;
        this.userId = userId;
    }

    @Override
    public final void onClick(View v) {
        FenrozaApp.logEvent("Clicked_on_tag");
        FenrozaApp.trackInteraction();
        Intent intent;
        // A mention of the current user opens AccountActivity with no extra. Any other user's id
        // is passed as argUserID to ProfileActivity.
        if (AppPrefs.isCurrentUserId(userId)) {
            intent = new Intent(context, AccountActivity.class);
        } else {
            intent = new Intent(context, ProfileActivity.class);
            intent.putExtra("argUserID", userId);
        }

        context.startActivity(intent);
    }

    @Override
    public final void updateDrawState(TextPaint tp) {
        paint = tp;
        tp.setColor(tp.linkColor);
        // The fixed colour replaces the linkColor set just before. Unlike HashtagSpan, this span
        // leaves text size and typeface unchanged.
        tp.setColor(Color.parseColor("#00b7d8"));
    }
}
