/*
 * The stand-in server's calls for the feed's jobs.
 */
package com.fenroza.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

final class FeedRoutes {

    static void register(StubServer server) {
        Store store = server.store;
        // Users with an open session count as online; the most popular come first, ten a page.
        server.route("GET", "/get_top_ten_online_users/", request -> {
            List<JsonObject> online = new ArrayList<>();
            for (String userId : new HashSet<>(store.sessions.values())) {
                online.add(store.users.get(userId));
            }
            online.sort((a, b) -> b.get("popularity").getAsInt() - a.get("popularity").getAsInt());
            int page = request.param("page") == null ? 1 : Integer.parseInt(request.param("page"));
            JsonArray users = new JsonArray();
            for (int i = (page - 1) * 10; i >= 0 && i < online.size() && i < page * 10; i++) {
                users.add(online.get(i));
            }
            JsonObject body = Store.pass();
            body.add("users", users);
            return body;
        });
    }
}
