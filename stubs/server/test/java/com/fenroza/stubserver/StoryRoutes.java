/*
 * The stand-in server's calls for the notifications tab, hashtag groups, stories and the rate-us
 * card: each user's notifications (made as others comment on or like their posts, follow them or
 * ask to join their meetups; paged, unread count, marked read one by one or all at once),
 * each user's own hashtag groups (made, replaced) beside the trending ones, the user's answers
 * to the rate-us card; posts shared, reported and deleted, a user's activity with its comments
 * (liked, reported, deleted), a user's stories (seen, shared), a post's likers and who is in each
 * socket room (add_to_online); and the GIF, photo, book and video
 * search hosts, answering from the media the server holds.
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
    private int nextNotificationKey = 1;
    /** The ids of the users each post was shared with in the app, by post id. */
    public final Map<String, List<String>> shares = new HashMap<>();
    /**
     * What the GIF, photo, book and video search stand-ins find: each entry has an id, a kind
     * ("gif", "photo", "book" or "video"), a title the query is matched in, and a url.
     */
    public final List<JsonObject> media = new ArrayList<>();
    /** The ids of the users who saw each story, by post id. */
    public final Map<String, java.util.Set<String>> seen = new HashMap<>();
    /** The post ids each user reported, and those reported as copyright infringement. */
    public final Map<String, List<String>> reportedPosts = new HashMap<>();
    public final List<String> copyrightReports = new ArrayList<>();
    /** The comment ids each user reported. */
    public final Map<String, List<String>> reportedComments = new HashMap<>();
    /** The ids of the users who like each post, by post id, in the order they liked it. */
    public final Map<String, List<String>> likers = new HashMap<>();
    /** The users in each socket room (a post's or meetup's viewers), by room id and user id, as they joined. */
    public static final Map<String, Map<String, JsonObject>> ROOMS = new HashMap<>();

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
            // The new group takes a slot, a base one before a purchased one, as the app counts it.
            JsonObject user = server.store.users.get(request.userId);
            if (user != null) {
                String slot = user.get("base_slots").getAsInt() > 0 ? "base_slots" : "purchased_slots";
                user.addProperty(slot, Math.max(0, user.get(slot).getAsInt() - 1));
                user.addProperty("num_hashtags_created", user.get("num_hashtags_created").getAsInt() + 1);
            }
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
        // A post shared with some of the user's friends.
        server.route("POST", "/share_post_req/", request -> {
            String ids = request.param("user_ids[]");
            if (request.userId == null || server.login.post(request.param("post_id")) == null || ids == null) {
                return Store.fail("NOT_FOUND");
            }
            routes.shares.computeIfAbsent(request.param("post_id"), id -> new ArrayList<>()).addAll(java.util.Arrays.asList(ids.split(",")));
            return Store.pass();
        });
        server.route("POST", "/report_spam_post/", request -> {
            if (request.userId == null || server.login.post(request.param("post_id")) == null) {
                return Store.fail("NOT_FOUND");
            }
            routes.reportedPosts.computeIfAbsent(request.userId, id -> new ArrayList<>()).add(request.param("post_id"));
            if ("true".equals(request.param("copyright_infringement"))) {
                routes.copyrightReports.add(request.param("post_id"));
            }
            return Store.pass();
        });
        // Only the post's creator may delete it; its comments go with it.
        server.route("POST", "/delete_post/", request -> {
            JsonObject post = server.login.post(request.param("post_id"));
            if (post == null || !post.getAsJsonObject("created_by").get("id").getAsString().equals(request.userId)) {
                return Store.fail("NOT_ALLOWED");
            }
            server.login.posts.remove(post);
            FeedRoutes.COMMENTS.remove(post.get("id").getAsString());
            return Store.pass();
        });
        // A user's activity, ten a page: the posts they made, then the comments they wrote, each
        // entry the post it is on with the type, the post and the comment beside it.
        server.route("GET", "/get_user_posts/", request -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject post : server.login.posts) {
                if (post.has("created_by") && post.getAsJsonObject("created_by").get("id").getAsString().equals(request.param("user_id"))) {
                    rows.add(activity(post, "CREATE_POST", null));
                }
            }
            for (JsonObject post : server.login.posts) {
                for (JsonObject comment : FeedRoutes.COMMENTS.getOrDefault(post.get("id").getAsString(), new ArrayList<>())) {
                    if (comment.getAsJsonObject("created_by").get("id").getAsString().equals(request.param("user_id"))) {
                        rows.add(activity(post, "COMMENT_POST", comment));
                    }
                }
            }
            JsonObject body = Store.pass();
            body.addProperty("page", Integer.parseInt(request.param("page")));
            body.add("activities", page(rows, request.param("page")));
            body.add("posts", body.get("activities"));
            return body;
        });
        server.route("POST", "/like_post_comment/", request -> likeComment(request, true));
        server.route("POST", "/unlike_post_comment/", request -> likeComment(request, false));
        // Only the comment's author may delete it.
        server.route("POST", "/delete_post_comment/", request -> {
            JsonObject comment = FeedRoutes.comment(request.param("comment_id"));
            if (comment == null || !comment.getAsJsonObject("created_by").get("id").getAsString().equals(request.userId)) {
                return Store.fail("NOT_ALLOWED");
            }
            for (Map.Entry<String, List<JsonObject>> e : FeedRoutes.COMMENTS.entrySet()) {
                if (e.getValue().remove(comment)) {
                    server.login.post(e.getKey()).addProperty("num_comments", e.getValue().size());
                }
            }
            return Store.pass();
        });
        server.route("POST", "/report_spam_post_comment/", request -> {
            if (request.userId == null || FeedRoutes.comment(request.param("comment_id")) == null) {
                return Store.fail("NOT_FOUND");
            }
            routes.reportedComments.computeIfAbsent(request.userId, id -> new ArrayList<>()).add(request.param("comment_id"));
            return Store.pass();
        });
        // A user's stories (their posts with a picture, oldest first), opened at one of them.
        // Opened from a post alone (a notification), the stories are its author's.
        server.route("GET", "/get_single_user_stories/", request -> {
            JsonObject opened = server.login.post(request.param("post_id"));
            String userId = request.param("user_id") != null || opened == null ? request.param("user_id")
                    : opened.getAsJsonObject("created_by").get("id").getAsString();
            JsonObject user = userId == null ? null : server.store.users.get(userId);
            if (user == null) {
                return Store.fail("NOT_FOUND");
            }
            JsonArray posts = new JsonArray();
            for (JsonObject post : server.login.posts) {
                if (post.has("created_by") && post.getAsJsonObject("created_by").get("id").getAsString().equals(userId)
                        && !post.get("image").getAsString().isEmpty()) {
                    posts.add(post.deepCopy());
                }
            }
            JsonObject body = Store.pass();
            body.add("user", FeedRoutes.creator(user));
            body.add("posts", posts);
            return body;
        });
        // A story seen counts one view per user.
        server.route("POST", "/mark_stories_as_seen/", request -> {
            JsonObject post = server.login.post(request.param("post_id"));
            if (post == null || request.userId == null) {
                return Store.fail("NOT_FOUND");
            }
            if (routes.seen.computeIfAbsent(post.get("id").getAsString(), id -> new java.util.HashSet<>()).add(request.userId)) {
                post.addProperty("views", post.get("views").getAsInt() + 1);
            }
            return Store.pass();
        });
        // A story shared outside the app: counted on the post, whose reader shows it as "share".
        server.route("POST", "/notif_op_on_share/", request -> {
            JsonObject post = server.login.post(request.param("post_id"));
            if (post == null || request.userId == null) {
                return Store.fail("NOT_FOUND");
            }
            post.addProperty("share", (post.has("share") ? post.get("share").getAsInt() : 0) + 1);
            return Store.pass();
        });
        // The outside search hosts, each under its setting's path, answering from the media held.
        server.route("GET", "/tenor/v1/search", request -> {
            JsonArray results = new JsonArray();
            for (JsonObject gif : routes.search("gif", request.param("q"))) {
                JsonObject sizes = new JsonObject();
                for (String size : new String[]{"gif", "tinygif", "nanogif"}) {
                    JsonObject url = new JsonObject();
                    url.add("url", gif.get("url"));
                    sizes.add(size, url);
                }
                JsonObject result = Store.object("{media: []}");
                result.add("id", gif.get("id"));
                result.getAsJsonArray("media").add(sizes);
                results.add(result);
            }
            JsonObject body = new JsonObject();
            body.add("results", results);
            return body;
        });
        server.route("GET", "/bing/bing/v7.0/images/search", request -> {
            JsonArray value = new JsonArray();
            for (JsonObject photo : routes.search("photo", request.param("q"))) {
                JsonObject image = new JsonObject();
                image.add("imageId", photo.get("id"));
                image.add("contentUrl", photo.get("url"));
                image.add("thumbnailUrl", photo.get("url"));
                value.add(image);
            }
            JsonObject body = new JsonObject();
            body.add("value", value);
            return body;
        });
        server.route("GET", "/googleapis/books/v1/volumes", request -> {
            JsonArray items = new JsonArray();
            for (JsonObject book : routes.search("book", request.param("q"))) {
                JsonObject info = new JsonObject();
                info.add("title", book.get("title"));
                info.add("infoLink", book.get("url"));
                JsonObject images = new JsonObject();
                images.add("thumbnail", book.get("url"));
                images.add("smallThumbnail", book.get("url"));
                info.add("imageLinks", images);
                JsonObject item = new JsonObject();
                item.add("id", book.get("id"));
                item.add("volumeInfo", info);
                items.add(item);
            }
            JsonObject body = new JsonObject();
            body.add("items", items);
            return body;
        });
        server.route("GET", "/googleapis/youtube/v3/search", request -> {
            JsonArray items = new JsonArray();
            for (JsonObject video : routes.search("video", request.param("q"))) {
                JsonObject item = Store.object("{id: {}, snippet: {description: ''}}");
                item.getAsJsonObject("id").add("videoId", video.get("id"));
                item.getAsJsonObject("snippet").add("title", video.get("title"));
                JsonObject medium = new JsonObject();
                medium.add("url", video.get("url"));
                item.getAsJsonObject("snippet").add("thumbnails", new JsonObject());
                item.getAsJsonObject("snippet").getAsJsonObject("thumbnails").add("medium", medium);
                items.add(item);
            }
            JsonObject body = new JsonObject();
            body.add("items", items);
            return body;
        });
        // The feed's rate-us card: what the user answered is kept on the user.
        server.route("POST", "/set_like_the_app/", request -> userFlag(server, request, "likes_the_app", true));
        server.route("POST", "/set_dont_like_the_app/", request -> userFlag(server, request, "likes_the_app", false));
        server.route("POST", "/set_play_store_rated/", request -> userFlag(server, request, "play_store_rated", true));
        // A post's likers, ten a page, with their total.
        server.route("GET", "/users_following_post/", request -> {
            List<JsonObject> users = new ArrayList<>();
            for (String id : routes.likers.getOrDefault(request.param("post_id"), new ArrayList<>())) {
                users.add(FeedRoutes.creator(server.store.users.get(id)));
            }
            JsonObject body = Store.pass();
            body.add("users", page(users, request.param("page")));
            body.addProperty("total_users", users.size());
            return body;
        });
        return routes;
    }

    /** Records that the user likes the post, or no longer does. */
    public void like(String postId, String userId, boolean liked) {
        List<String> ids = likers.computeIfAbsent(postId, id -> new ArrayList<>());
        ids.remove(userId);
        if (liked) {
            ids.add(userId);
        }
    }

    /** Socket presence: a client's add_to_online puts its user_obj in the room and tells the room. */
    static void listen(SocketServer sockets) {
        sockets.server.addEventListener("add_to_online", Map.class, (client, data, ack) -> {
            String room = String.valueOf(data.get("room_id"));
            client.joinRoom(room);
            JsonObject user = new com.google.gson.Gson().toJsonTree(data.get("user_obj")).getAsJsonObject();
            synchronized (ROOMS) {
                ROOMS.computeIfAbsent(room, id -> new java.util.LinkedHashMap<>()).put(String.valueOf(data.get("user_id")), user);
            }
            sockets.server.getRoomOperations(room).sendEvent("add_to_online", client, data);
        });
    }

    /** The media of that kind whose title holds every word of the query, letter case aside. */
    private List<JsonObject> search(String kind, String query) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : media) {
            String title = item.get("title").getAsString().toLowerCase();
            boolean all = item.get("kind").getAsString().equals(kind);
            for (String word : query.toLowerCase().split("\\s+")) {
                all &= title.contains(word);
            }
            if (all) {
                found.add(item);
            }
        }
        return found;
    }

    /** An activity entry: the post's fields, and for a comment its text and likes. */
    private static JsonObject activity(JsonObject post, String type, JsonObject comment) {
        JsonObject row = post.deepCopy();
        row.addProperty("preview_title", "");
        row.addProperty("activity_type", type);
        row.add("post", post.deepCopy());
        if (comment != null) {
            row.add("comment", comment.deepCopy());
            for (String field : new String[]{"text", "urlized_text", "timestamp", "num_likes", "liked_by_user"}) {
                row.add(field, comment.get(field));
            }
            row.addProperty("title", "");
        }
        return row;
    }

    /** A comment's like, counted once. */
    private static JsonObject likeComment(StubServer.Request request, boolean like) {
        JsonObject comment = FeedRoutes.comment(request.param("post_comment_id"));
        if (comment == null || request.userId == null) {
            return Store.fail("NOT_FOUND");
        }
        if (comment.get("liked_by_user").getAsBoolean() != like) {
            comment.addProperty("num_likes", comment.get("num_likes").getAsInt() + (like ? 1 : -1));
        }
        comment.addProperty("liked_by_user", like);
        return Store.pass();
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

    /**
     * Tells a user, first in their list, what another user did (none for their own doing): the
     * type, the sender, the message after the sender's name and the post or meetup it is about.
     */
    public void notify(StubServer server, String toUserId, String type, String fromUserId, String message,
                       JsonObject post, JsonObject meetup) {
        if (toUserId == null || toUserId.equals(fromUserId) || !server.store.users.containsKey(toUserId)) {
            return;
        }
        JsonObject from = FeedRoutes.creator(server.store.users.get(fromUserId));
        JsonObject notification = new JsonObject();
        notification.addProperty("key", "n" + nextNotificationKey++);
        notification.addProperty("type", type);
        notification.addProperty("count", 1);
        notification.addProperty("is_read", false);
        notification.addProperty("created", server.events.now());
        notification.addProperty("message_text_urlized", "<b>" + from.get("first_name").getAsString() + " "
                + from.get("last_name").getAsString() + "</b> " + message);
        notification.add("from_user", from);
        if (post != null) {
            notification.add("post", post.deepCopy());
        }
        if (meetup != null) {
            JsonObject about = Store.object("{is_video: false, preview_image: ''}");
            for (String field : new String[]{"id", "title", "text", "image"}) {
                about.add(field, meetup.get(field));
            }
            notification.add("meetup", about);
        }
        notificationsOf(toUserId).add(0, notification);
    }

    /** The rate-us card is offered until the user has answered it: enjoying the app or not, or rated. */
    public static boolean showRateUs(JsonObject user) {
        return user != null && !user.has("likes_the_app") && !user.has("play_store_rated");
    }
}
