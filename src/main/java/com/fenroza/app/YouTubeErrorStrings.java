/*
 * Holds nine fixed English strings: a title, a message and a button label for each of three
 * YouTube app states. Every field is final and set in the constructor, so an instance never
 * changes after it is built.
 */
package com.fenroza.app;

import android.content.Context;

/**
 * Titles, messages and button labels of the dialog shown when the YouTube app is missing, disabled
 * or too old to play a video.
 */
public final class YouTubeErrorStrings {
    public final String serviceMissingTitle;
    public final String serviceMissingMessage;
    public final String serviceMissingAction;
    public final String serviceDisabledTitle;
    public final String serviceDisabledMessage;
    public final String serviceDisabledAction;
    public final String updateRequiredTitle;
    public final String updateRequiredMessage;
    public final String updateRequiredAction;

    public YouTubeErrorStrings(Context context) {
        // In each state the title and the action label are the same text, so only the message
        // tells the three dialogs apart.
        serviceMissingTitle = "Get YouTube App";
        serviceMissingMessage = "This app won't run without the YouTube App, which is missing from your device";
        serviceMissingAction = "Get YouTube App";
        serviceDisabledTitle = "Enable YouTube App";
        serviceDisabledMessage = "This app won't work unless you enable the YouTube App.";
        serviceDisabledAction = "Enable YouTube App";
        updateRequiredTitle = "Update YouTube App";
        updateRequiredMessage = "This app won't work unless you update the YouTube App.";
        updateRequiredAction = "Update YouTube App";
    }
}
