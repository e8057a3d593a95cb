/*
 * The stand-in server's calls for the notifications tab, hashtag groups, stories and the rate-us
 * card: each user's notifications (paged, unread count, marked read one by one or all at once),
 * each user's own hashtag groups (made, replaced) beside the trending ones, and the user's answers
 * to the rate-us card.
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
    /** Each user's own hashtag groups (chat summaries), newest first. */
    public final Map<String, List<JsonObject>> hashtags = new HashMap<>();
    /** Hashtag groups others are talking in, most active first. */
    public final List<JsonObject> trending = new ArrayList<>();
    private int nextHashtagId = 1;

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
        server.route("GET", "/get_hashtag_users/", request -> {
            JsonObject body = Store.pass();
            body.addProperty("page", Integer.parseInt(request.param("page")));
            body.add("summary", page(routes.hashtagsOf(request.userId), request.param("page")));
            return body;
        });
        // Trending groups the user has not made their own.
        server.route("GET", "/get_hashtag_suggestions/", request -> {
            List<JsonObject> others = new ArrayList<>();
            for (JsonObject summary : routes.trending) {
                if (routes.find(request.userId, summary.get("title").getAsString()) == -1) {
                    others.add(summary);
                }
            }
            JsonObject body = Store.pass();
            body.addProperty("page", Integer.parseInt(request.param("page")));
            body.add("summary", page(others, request.param("page")));
            return body;
        });
        server.route("POST", "/create_hashtag/", request -> {
            if (routes.find(request.userId, request.param("hashtag")) != -1) {
                return Store.fail("HASHTAG_EXISTS");
            }
            JsonObject summary = routes.hashtag(request.param("hashtag"), request.param("image"));
            routes.hashtagsOf(request.userId).add(0, summary);
            JsonObject body = Store.pass();
            body.add("summary", summary);
            return body;
        });
        server.route("POST", "/replace_hashtag/", request -> {
            int old = routes.find(request.userId, request.param("hashtag_old"));
            if (old == -1 || routes.find(request.userId, request.param("hashtag_new")) != -1) {
                return Store.fail("NOT_ALLOWED");
            }
            JsonObject summary = routes.hashtag(request.param("hashtag_new"), request.param("image"));
            routes.hashtagsOf(request.userId).set(old, summary);
            JsonObject body = Store.pass();
            body.add("summary", summary);
            return body;
        });
        // The polls screen: every poll, oldest first, ten a page, each row holding its poll.
        server.route("GET", "/polls/", request -> {
            List<JsonObject> rows = new ArrayList<>();
            for (int id = 1; FeedRoutes.POLLS.containsKey(String.valueOf(id)); id++) {
                JsonObject row = new JsonObject();
                row.add("poll", FeedRoutes.POLLS.get(String.valueOf(id)));
                rows.add(row);
            }
            JsonObject body = Store.pass();
            body.add("polls", page(rows, request.param("page")));
            return body;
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

    private static JsonArray page(List<JsonObject> all, String page) {
        JsonArray items = new JsonArray();
        int first = (Integer.parseInt(page) - 1) * 10;
        for (int i = first; i < all.size() && i < first + 10; i++) {
            items.add(all.get(i).deepCopy());
        }
        return items;
    }

    /** A new hashtag group: a chat room of its own, with its creator active in it. */
    public JsonObject hashtag(String title, String image) {
        int id = nextHashtagId++;
        JsonObject summary = Store.object("{_id: 'h" + id + "', room_id: 'hashtag_" + id + "', meetup_id: '" + id + "',"
                + " type: 'MEETUP_HASHTAG', num_active_user: 1}");
        summary.addProperty("title", title);
        summary.addProperty("image", image == null ? "" : image);
        return summary;
    }

    public List<JsonObject> hashtagsOf(String userId) {
        return hashtags.computeIfAbsent(userId, id -> new ArrayList<>());
    }

    /** The index of the user's group with this title, '#' and case aside, or -1. */
    private int find(String userId, String title) {
        List<JsonObject> own = hashtagsOf(userId);
        for (int i = 0; i < own.size(); i++) {
            if (own.get(i).get("title").getAsString().replace("#", "").equalsIgnoreCase(title.replace("#", ""))) {
                return i;
            }
        }
        return -1;
    }

    public List<JsonObject> notificationsOf(String userId) {
        return notifications.computeIfAbsent(userId, id -> new ArrayList<>());
    }
}
