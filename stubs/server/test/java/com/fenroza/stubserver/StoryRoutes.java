/*
 * The stand-in server's calls for the notifications tab, hashtag groups, stories and the rate-us
 * card: each user's notifications (paged, unread count, marked read one by one or all at once),
 * and the user's answers to the rate-us card.
 */
package com.fenroza.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StoryRoutes {
    /** Each user's notifications, newest first. */
    public final Map<String, List<JsonObject>> notifications = new HashMap<>();

    static StoryRoutes register(StubServer server) {
        StoryRoutes routes = new StoryRoutes();
        // Ten a page; the unread count covers all of the user's notifications.
        server.route("GET", "/get_notifications/", request -> {
            List<JsonObject> all = routes.notificationsOf(request.userId);
            int page = Integer.parseInt(request.param("page"));
            JsonArray items = new JsonArray();
            int unread = 0;
            for (int i = 0; i < all.size(); i++) {
                if (i >= (page - 1) * 10 && i < page * 10) {
                    items.add(all.get(i).deepCopy());
                }
                unread += all.get(i).get("is_read").getAsBoolean() ? 0 : 1;
            }
            JsonObject body = Store.pass();
            body.addProperty("page", page);
            body.addProperty("unread_notifs", unread);
            body.add("notifications", items);
            return body;
        });
        server.route("POST", "/mark_notification_as_read/", request -> {
            for (JsonObject notification : routes.notificationsOf(request.userId)) {
                if (notification.get("key").getAsString().equals(request.param("key"))) {
                    notification.addProperty("is_read", true);
                }
            }
            return Store.pass();
        });
        server.route("GET", "/mark_all_notifications_as_read/", request -> {
            for (JsonObject notification : routes.notificationsOf(request.userId)) {
                notification.addProperty("is_read", true);
            }
            return Store.pass();
        });
        // The feed's rate-us card: what the user answered is kept on the user.
        server.route("POST", "/set_like_the_app/", request -> userFlag(server, request, "likes_the_app", true));
        server.route("POST", "/set_dont_like_the_app/", request -> userFlag(server, request, "likes_the_app", false));
        server.route("POST", "/set_play_store_rated/", request -> userFlag(server, request, "play_store_rated", true));
        return routes;
    }

    private static JsonObject userFlag(StubServer server, StubServer.Request request, String name, boolean value) {
        if (request.userId == null) {
            return Store.fail("NOT_LOGGED_IN");
        }
        server.store.users.get(request.userId).addProperty(name, value);
        return Store.pass();
    }

    public List<JsonObject> notificationsOf(String userId) {
        return notifications.computeIfAbsent(userId, id -> new ArrayList<>());
    }
}
