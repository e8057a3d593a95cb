/*
 * Keeps one process-wide list of recently used emojis, most recent first. It is loaded once from
 * private preferences as a "~"-separated string. addRecent moves an emoji to the front without
 * duplicates and caps the list at 50.
 */
package com.fenroza.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenroza.app.custom.emoji.Emojicon;

import java.util.ArrayList;
import java.util.StringTokenizer;

public final class RecentEmojis extends ArrayList<Emojicon> {
    private static RecentEmojis instance;
    private static final Object LOCK = new Object();
    private Context context;

    /**
     * Only the first caller's context is used; contexts passed on later calls are ignored.
     */
    public static RecentEmojis getInstance(final Context context) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new RecentEmojis(context);
                }
            }
        }

        return instance;
    }

    private RecentEmojis(final Context context) {
        // The application context is kept, so the singleton does not hold on to the caller's
        // activity.
        this.context = context.getApplicationContext();
        loadRecent();
    }

    @Override
    public final boolean remove(final Object object) {
        return super.remove(object);
    }

    final SharedPreferences getPreferences() {
        return context.getSharedPreferences("emojicon", Context.MODE_PRIVATE);
    }

    // Stored recents are a "~"-separated list; unparsable entries are skipped.
    private void loadRecent() {
        String recentEmojis = getPreferences().getString("recent_emojis", "");
        StringTokenizer st = new StringTokenizer(recentEmojis, "~");
        while (st.hasMoreTokens()) {
            try {
                super.add(new Emojicon(st.nextToken()));
            } catch (NumberFormatException ignored) {
            }
        }
    }

    public final void addRecent(final Emojicon emojicon) {
        // An existing entry is removed first so each emoji appears once; for example, adding B to
        // [A, B, C] gives [B, A, C].
        if (contains(emojicon)) {
            remove(emojicon);
        }
        super.add(0, emojicon);

        // With 51 entries, removeRange(50, 51) drops only the oldest one.
        if (size() > 50) {
            removeRange(50, size());
        }
    }
}
