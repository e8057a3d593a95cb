/*
 * Shortens a long TextView's text just before its first draw and restores the full text on tap.
 * ViewUtils.setLinkedText registers it for texts over 150 characters, and the short text comes
 * from TextFormatter.truncateForView and formatTruncated.
 */
package com.fenroza.app;

import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

final class TextPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final TextView textView;
    final String text;

    TextPreDrawListener(TextView textView, String text) {
        this.textView = textView;
        this.text = text;
    }

    @Override
    public boolean onPreDraw() {
        // Removing itself first makes this run once per registration; returning true lets the
        // frame draw with the new text.
        this.textView.getViewTreeObserver().removeOnPreDrawListener(this);
        this.textView.setText(TextFormatter.formatTruncated(TextFormatter.truncateForView(this.textView, text)));

        final TextView textView2 = this.textView;
        this.textView.setOnClickListener(view -> {
            expandText(textView2, text,view);
        });

        return true;
    }


    /**
     * The full text is a plain String, so it carries no spans. Up to 15 lines show, and the rest
     * scroll inside the view.
     */
    private static void expandText(TextView txtNotification, String fullText, View view) {
        txtNotification.setMaxLines(15);
        txtNotification.setText(fullText);
        txtNotification.setMovementMethod(new ScrollingMovementMethod());
    }
}
