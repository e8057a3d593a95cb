/*
 * Builds ACTION_SEND intents for text alone or for an image with text, and opens them through the
 * system chooser. share does the building; shareText and shareApp pass no image through it.
 * shareLink instead hands a link to the given ShareDialog.
 */
package com.fenroza.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

/**
 * Sharing text, images and links with other apps.
 */
public final class ShareHelper {

    /**
     * Shares the text with the image; with no image only the text goes.
     */
    public static void share(Context context, String text, Uri imageUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (imageUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            intent.setType("image/*");
            // Lets whichever app is picked in the chooser read the image uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        // The null title leaves the chooser's heading to the system.
        showShareChooser(context, intent, null);
    }

    public static void shareText(Context context, String text) {
        share(context, text, null);
    }

    public static void shareApp(Context context) {
        shareText(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
    }

    public static void showShareChooser(Context context, Intent intent, String title) {
        Intent chooser = Intent.createChooser(intent, title);
        if (!(context instanceof android.app.Activity)) {
            // Without a new task, startActivity from a non-activity context such as the
            // application fails.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    public static void shareLink(ShareDialog dialog, String url) {
        dialog.show(new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build());
    }
}
