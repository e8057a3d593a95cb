package com.fenroza.app;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the campaign parameters (utm_*) of a deep link into a hit that {@link AppComponent} sends.
 */
public final class DeepLinkParser {

    public static class DeepLinkBuilder {
        private final Map<String, String> hit = new HashMap<>();

        public DeepLinkBuilder withUri(String uri) {
            Uri parsed = Uri.parse(uri);
            if (parsed.isHierarchical()) {
                for (String name : parsed.getQueryParameterNames()) {
                    if (name.startsWith("utm_")) {
                        hit.put(name, parsed.getQueryParameter(name));
                    }
                }
            }
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }
}
