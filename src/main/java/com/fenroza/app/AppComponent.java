package com.fenroza.app;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's screen tracker: the screens set the current screen ("&cd") and send hits built by
 * {@link DeepLinkParser.DeepLinkBuilder}. There is no analytics service: each hit goes to the log
 * with the values set before it.
 */
public class AppComponent {
    private final Map<String, String> values = new HashMap<>();

    public void set(String key, String value) {
        values.put(key, value);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> all = new HashMap<>(values);
        all.putAll(hit);
        Log.i("AppComponent", all.toString());
    }

    public void inject(Object target) {
    }
}
