/*
 * Captures the ArrayList<MeetupData> type so Gson can rebuild the stored story slots in
 * PostsCallback.
 */
package com.fenroza.app;

import com.google.gson.reflect.TypeToken;
import com.fenroza.app.datamodel.MeetupData;

import java.util.ArrayList;

final class PostsTypeToken extends TypeToken<ArrayList<MeetupData>> {
    final PostsCallback callback;

    PostsTypeToken(PostsCallback callback) {
        super();
        this.callback = callback;
    }
}
