/*
 * The stand-in server's calls for the feed's jobs: online users, and a post's detail with its
 * comments (read, add, edit, like), likes, saves, mutes and comment switch.
 */
package com.fenroza.stubserver;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class FeedRoutes {
    /** Comments of each post id, oldest first. */
    static final Map<String, List<JsonObject>> COMMENTS = new HashMap<>();
    static int nextCommentId = 1;

    static void register(StubServer server) {
        Store store = server.store;
        // A new server starts with no comments, polls or votes left from an earlier one.
        COMMENTS.clear();
        POLLS.clear();
        POLL_OF_OPTION.clear();
        VOTES.clear();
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
        // The chat server's room of online users, as user_obj, ten a page: the app's room "adda"
        // holds every user with an open session, any other room those who joined it on the socket.
        server.route("GET", "/chat/get_online_users/", request -> {
            List<JsonObject> online = new ArrayList<>();
            for (String userId : new HashSet<>(store.sessions.values())) {
                online.add(store.users.get(userId));
            }
            if (!"adda".equals(request.param("room_id"))) {
                synchronized (StoryRoutes.ROOMS) {
                    online = new ArrayList<>(StoryRoutes.ROOMS.getOrDefault(request.param("room_id"), new HashMap<>()).values());
                }
            }
            int page = request.param("page") == null ? 1 : Integer.parseInt(request.param("page"));
            JsonArray users = new JsonArray();
            for (int i = (page - 1) * 10; i < online.size() && i < page * 10; i++) {
                JsonObject entry = new JsonObject();
                entry.add("user_obj", online.get(i));
                users.add(entry);
            }
            JsonObject body = Store.pass();
            body.add("users", users);
            body.addProperty("page", page);
            body.addProperty("total", online.size());
            return body;
        });
        // An uploaded image, kept by the server: a file part or a base64 field, answered with its
        // id and address (beside it, as post images carry them, for the post-image upload).
        StubServer.Route upload = request -> {
            String url = server.saveUpload(request, "image");
            if (url == null || request.userId == null) {
                return Store.fail("NO_IMAGE");
            }
            JsonObject image = new JsonObject();
            image.addProperty("image_id", url.substring(url.lastIndexOf('/') + 1));
            image.addProperty("image_url", url);
            JsonObject body = Store.pass();
            body.addProperty("image_id", image.get("image_id").getAsString());
            body.addProperty("image_url", url);
            body.add("image", image);
            return body;
        };
        server.route("POST", "/upload_image/", upload);
        server.route("POST", "/upload_post_image/", upload);
        // A link's preview: its site, and its last path part as the title; no page is fetched.
        server.route("GET", "/fetch_preview/", request -> {
            java.net.URI link = java.net.URI.create(request.param("text").trim());
            if (link.getHost() == null) {
                return Store.fail("NO_PREVIEW");
            }
            String path = link.getPath() == null ? "" : link.getPath().replaceAll("/+$", "");
            JsonObject body = Store.pass();
            body.addProperty("url", link.toString());
            body.addProperty("preview_title", path.substring(path.lastIndexOf('/') + 1).replace('-', ' '));
            body.addProperty("preview_source", link.getHost().replaceFirst("^www\\.", ""));
            body.addProperty("preview_image_url", "");
            return body;
        });
        // A repost with the user's note: a new post of theirs carrying the original's content.
        server.route("POST", "/recreate_post_reco/", request -> {
            JsonObject original = server.login.post(request.param("post_id"));
            if (original == null || request.userId == null) {
                return Store.fail("NOT_FOUND");
            }
            JsonObject post = newPost(server, request.userId, original.get("type").getAsString(),
                    original.get("title").getAsString(), request.param("text"));
            for (String field : new String[]{"image", "images", "preview_link", "preview_image", "topic", "people_to_meet"}) {
                post.add(field, original.get(field).deepCopy());
            }
            post.addProperty("entry_point", request.param("entry_point"));
            server.login.posts.add(post);
            JsonObject body = Store.pass();
            body.addProperty("post_id", post.get("id").getAsString());
            return body;
        });
        // The owner's edit of a post: its text, topic, image and type as sent.
        server.route("POST", "/edit_post/", request -> {
            JsonObject post = server.login.post(request.param("post_id"));
            if (post == null || request.userId == null || !request.userId.equals(post.getAsJsonObject("created_by").get("id").getAsString())) {
                return Store.fail("NOT_ALLOWED");
            }
            post.addProperty("text", request.param("text"));
            post.addProperty("urlized_text", request.param("text"));
            post.addProperty("type", request.param("post_type"));
            post.addProperty("image", request.param("image_url") == null ? "" : request.param("image_url"));
            post.getAsJsonObject("topic").addProperty("id", request.param("topic_id"));
            JsonObject body = Store.pass();
            body.addProperty("post_id", post.get("id").getAsString());
            return body;
        });
        // The feed: newest posts first, ten a page, of the feed asked for (inFeed).
        server.route("GET", "/get_feed/", request -> {
            List<JsonObject> posts = new ArrayList<>();
            for (JsonObject post : server.login.posts) {
                if (post.has("created_by") && inFeed(server, request, post)) {
                    posts.add(0, post);
                }
            }
            int page = request.param("page") == null ? 1 : Integer.parseInt(request.param("page"));
            JsonArray feed = new JsonArray();
            for (int i = (page - 1) * 10; i < posts.size() && i < page * 10; i++) {
                JsonObject item = new JsonObject();
                item.addProperty("type", "FEED_POST");
                item.add("post", posts.get(i));
                feed.add(item);
            }
            // The rate-us card ends the first page of posts until the user has answered it.
            if (page == 1 && feed.size() > 0 && StoryRoutes.showRateUs(store.users.get(request.userId))) {
                feed.add(Store.object("{type: 'SHOW_RATE_US'}"));
            }
            JsonObject body = Store.pass();
            body.add("feed", feed);
            body.addProperty("items_per_page", 10);
            body.addProperty("currentPage", page);
            return body;
        });
        // The topics one can post under, each with its option of people to meet.
        server.route("GET", "/get_create_post_topics/", request -> {
            JsonArray topics = new JsonArray();
            for (JsonElement option : server.login.options(null)) {
                JsonObject topic = option.getAsJsonObject().getAsJsonArray("topics").get(0).getAsJsonObject().deepCopy();
                JsonArray people = new JsonArray();
                people.add(option);
                topic.add("people_to_meet", people);
                topics.add(topic);
            }
            JsonObject body = Store.pass();
            body.add("topics", topics);
            return body;
        });
        // The content tab: posts with a picture, newest first, content_limit a page.
        server.route("GET", "/get_adda_content_feed", request -> {
            List<JsonObject> posts = new ArrayList<>();
            for (JsonObject post : server.login.posts) {
                if (post.has("views") && !post.get("image").getAsString().isEmpty()) {
                    posts.add(0, post);
                }
            }
            int page = Integer.parseInt(request.param("page"));
            int limit = Integer.parseInt(request.param("content_limit"));
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * limit; i < posts.size() && i < page * limit; i++) {
                list.add(posts.get(i));
            }
            JsonObject body = Store.pass();
            body.addProperty("page", page);
            body.add("posts", list);
            return body;
        });
        // Page 1 holds the newest ten comments, page 2 the ten before them; each page oldest first.
        server.route("GET", "/get_post_comments/", request -> {
            List<JsonObject> all = COMMENTS.get(request.param("post_id"));
            if (all == null) {
                return Store.fail("NOT_FOUND");
            }
            int page = request.param("page") == null ? 1 : Integer.parseInt(request.param("page"));
            int end = all.size() - (page - 1) * 10;
            JsonArray comments = new JsonArray();
            for (int i = Math.max(0, end - 10); i < end; i++) {
                comments.add(all.get(i));
            }
            JsonObject body = Store.pass();
            body.addProperty("page", page);
            body.addProperty("has_next_page", end - 10 > 0);
            body.add("post_comments", comments);
            return body;
        });
        server.route("POST", "/create_post_comment/", request -> {
            JsonObject post = server.login.post(request.param("post_id"));
            String text = request.param("comment");
            if (post == null || request.userId == null || text == null || text.trim().isEmpty()) {
                return Store.fail("NOT_ALLOWED");
            }
            if (!post.get("comments_enabled").getAsBoolean()) {
                return Store.fail("COMMENTS_DISABLED");
            }
            // The realtime watch gets the comment after this call is answered.
            JsonObject comment = addComment(server, post.get("id").getAsString(), request.userId, text, 1);
            String mentions = request.param("user_mentions");
            if (mentions != null && mentions.startsWith("[")) {
                comment.add("user_mentions", JsonParser.parseString(mentions));
            }
            server.stories.notify(server, post.getAsJsonObject("created_by").get("id").getAsString(), "COMMENT_ON_POST",
                    request.userId, "commented on your post", post, null);
            JsonObject body = Store.pass();
            body.add("comment", comment);
            return body;
        });
        server.route("POST", "/edit_post_comment/", request -> {
            JsonObject comment = comment(request.param("comment_id"));
            if (comment == null || request.userId == null
                    || !request.userId.equals(comment.getAsJsonObject("created_by").get("id").getAsString())) {
                return Store.fail("NOT_ALLOWED");
            }
            comment.addProperty("text", request.param("text"));
            comment.addProperty("urlized_text", request.param("text"));
            JsonObject body = Store.pass();
            body.add("comment", comment);
            return body;
        });
        // People to mention: others whose first name starts with the query, ten a page.
        server.route("GET", "/get_users_for_mentions/", request -> {
            String q = request.param("q") == null ? "" : request.param("q");
            List<JsonObject> users = new ArrayList<>();
            for (JsonObject user : store.users.values()) {
                if (!user.get("id").getAsString().equals(request.userId) && user.has("first_name") && !user.get("first_name").isJsonNull()
                        && user.get("first_name").getAsString().toLowerCase(Locale.ROOT).startsWith(q.toLowerCase(Locale.ROOT))) {
                    users.add(user);
                }
            }
            JsonObject body = PeopleRoutes.page(users, Integer.parseInt(request.param("page")));
            body.add("results", body.remove("users"));
            body.addProperty("q", q);
            return body;
        });
        // A vote counts once per user and poll; reverting takes the user's vote back.
        server.route("POST", "/_vote/", request -> {
            JsonObject option = option(request.param("option_id"));
            if (option == null || request.userId == null) {
                return Store.fail("NOT_FOUND");
            }
            vote(option, request.userId);
            JsonObject body = Store.pass();
            body.addProperty("is_matched_option", false);
            return body;
        });
        server.route("POST", "/_revert/", request -> {
            JsonObject poll = POLLS.get(request.param("poll_id"));
            if (poll == null || request.userId == null) {
                return Store.fail("NOT_FOUND");
            }
            revert(poll, request.userId);
            return Store.pass();
        });
        // A topic; its polls, all or those a user answered, ten a page; a poll; who answered it.
        server.route("GET", "/topic_detail/", request -> {
            JsonObject body = Store.pass();
            JsonArray topics = new JsonArray();
            topics.add(server.events.topic(request.param("topic_id")));
            body.add("topics", topics);
            return body;
        });
        server.route("GET", "/topic_questions/", request -> polls(request, request.param("topic_id"), null));
        server.route("GET", "/topic_user_questions/", request -> polls(request, request.param("topic_id"), request.param("user_id")));
        server.route("GET", "/get_poll/", request -> polls(request, null, null));
        server.route("GET", "/user_answered_question/", request -> {
            List<JsonObject> users = new ArrayList<>();
            for (Map.Entry<String, JsonObject> vote : VOTES.entrySet()) {
                String[] pollAndUser = vote.getKey().split(":");
                if (POLLS.get(pollAndUser[0]).get("unique_url").getAsString().equals(request.param("unique_url"))) {
                    users.add(store.users.get(pollAndUser[1]));
                }
            }
            return PeopleRoutes.page(users, Integer.parseInt(request.param("page")));
        });
        server.route("POST", "/like_post/", request -> flag(server, request, "liked_by_user", true));
        server.route("POST", "/unlike_post/", request -> flag(server, request, "liked_by_user", false));
        server.route("POST", "/save_post/", request -> flag(server, request, "is_saved", true));
        server.route("POST", "/unsave_post/", request -> flag(server, request, "is_saved", false));
        server.route("POST", "/mute_post/", request -> flag(server, request, "is_notification_on", false));
        server.route("POST", "/unmute_post/", request -> flag(server, request, "is_notification_on", true));
        server.route("POST", "/turn_off_comments/", request -> flag(server, request, "comments_enabled", false));
        server.route("POST", "/turn_on_comments/", request -> flag(server, request, "comments_enabled", true));
    }

    static final Map<String, JsonObject> POLLS = new HashMap<>();
    static final Map<String, JsonObject> POLL_OF_OPTION = new HashMap<>();
    /** The option each user voted for, keyed by poll id and user id. */
    static final Map<String, JsonObject> VOTES = new HashMap<>();

    static JsonObject option(String id) {
        for (JsonObject poll : POLLS.values()) {
            for (int i = 0; i < poll.getAsJsonArray("options").size(); i++) {
                JsonObject option = poll.getAsJsonArray("options").get(i).getAsJsonObject();
                if (option.get("id").getAsString().equals(id)) {
                    return option;
                }
            }
        }
        return null;
    }

    /** A user's vote for an option, in place of the user's earlier vote on its poll. */
    public static void vote(JsonObject option, String userId) {
        JsonObject poll = POLL_OF_OPTION.get(option.get("id").getAsString());
        revert(poll, userId);
        option.addProperty("votes", option.get("votes").getAsInt() + 1);
        poll.addProperty("total_votes", poll.get("total_votes").getAsInt() + 1);
        VOTES.put(poll.get("id").getAsString() + ":" + userId, option);
    }

    /** How many of a topic's polls a user has not answered yet. */
    static int unanswered(String topicId, String userId) {
        int left = 0;
        for (JsonObject poll : POLLS.values()) {
            if (topicId.equals(poll.getAsJsonArray("topics").get(0).getAsJsonObject().get("id").getAsString())
                    && !VOTES.containsKey(poll.get("id").getAsString() + ":" + userId)) {
                left++;
            }
        }
        return left;
    }

    /**
     * How alike two users answer: of the polls (of that topic, or all for null) that both
     * answered, the share they answered with the same option; 0 while they share none.
     */
    static float match(String userId, String otherId, String topicId) {
        int both = 0;
        int alike = 0;
        for (JsonObject poll : POLLS.values()) {
            JsonObject mine = VOTES.get(poll.get("id").getAsString() + ":" + userId);
            JsonObject theirs = VOTES.get(poll.get("id").getAsString() + ":" + otherId);
            if (mine != null && theirs != null && (topicId == null
                    || topicId.equals(poll.getAsJsonArray("topics").get(0).getAsJsonObject().get("id").getAsString()))) {
                both++;
                alike += mine.get("id").equals(theirs.get("id")) ? 1 : 0;
            }
        }
        return both == 0 ? 0f : (float) alike / both;
    }

    /** The page's polls (ten a page, all when no page is asked) of a topic, a user's answers or a unique_url. */
    static JsonObject polls(StubServer.Request request, String topicId, String userId) {
        JsonArray rows = new JsonArray();
        int first = request.param("page") == null ? 0 : (Integer.parseInt(request.param("page")) - 1) * 10;
        for (int id = 1, found = 0; POLLS.containsKey(String.valueOf(id)); id++) {
            JsonObject poll = POLLS.get(String.valueOf(id));
            if ((topicId == null || topicId.equals(poll.getAsJsonArray("topics").get(0).getAsJsonObject().get("id").getAsString()))
                    && (userId == null || VOTES.containsKey(id + ":" + userId))
                    && (request.param("unique_url") == null || request.param("unique_url").equals(poll.get("unique_url").getAsString()))
                    && found++ >= first && rows.size() < 10) {
                JsonObject row = new JsonObject();
                row.add("poll", poll);
                rows.add(row);
            }
        }
        JsonObject body = Store.pass();
        body.add("polls", rows);
        return body;
    }

    static void revert(JsonObject poll, String userId) {
        JsonObject voted = VOTES.remove(poll.get("id").getAsString() + ":" + userId);
        if (voted != null) {
            voted.addProperty("votes", voted.get("votes").getAsInt() - 1);
            poll.addProperty("total_votes", poll.get("total_votes").getAsInt() - 1);
        }
    }

    /** A poll on the Movies topic with these options (ids from 1), no votes yet. */
    public static JsonObject addPoll(String question, String... options) {
        JsonObject poll = new JsonObject();
        String id = String.valueOf(POLLS.size() + 1);
        poll.addProperty("id", id);
        poll.addProperty("question", question);
        poll.addProperty("unique_url", "poll-" + id);
        poll.addProperty("total_votes", 0);
        poll.addProperty("is_voted", false);
        poll.addProperty("voted_option", -1);
        poll.addProperty("is_matched_option", false);
        JsonArray topics = new JsonArray();
        JsonObject topic = new JsonObject();
        topic.addProperty("id", "1");
        topic.addProperty("topic", "Movies");
        topic.addProperty("color_code", "7800c2");
        topics.add(topic);
        poll.add("topics", topics);
        poll.add("image", new JsonArray());
        JsonArray list = new JsonArray();
        for (String text : options) {
            JsonObject option = new JsonObject();
            option.addProperty("id", String.valueOf(POLL_OF_OPTION.size() + 1));
            option.addProperty("option", text);
            option.addProperty("votes", 0);
            POLL_OF_OPTION.put(option.get("id").getAsString(), poll);
            list.add(option);
        }
        poll.add("options", list);
        POLLS.put(id, poll);
        return poll;
    }

    /** Sets a post's flag for a signed-in user; liking also counts the like. */
    static JsonObject flag(StubServer server, StubServer.Request request, String field, boolean value) {
        JsonObject post = server.login.post(request.param("post_id"));
        if (post == null || request.userId == null) {
            return Store.fail("NOT_FOUND");
        }
        if (field.equals("liked_by_user") && post.get(field).getAsBoolean() != value) {
            post.addProperty("num_likes", post.get("num_likes").getAsInt() + (value ? 1 : -1));
        }
        post.addProperty(field, value);
        if (field.equals("liked_by_user")) {
            server.stories.like(post.get("id").getAsString(), request.userId, value);
            if (value) {
                server.stories.notify(server, post.getAsJsonObject("created_by").get("id").getAsString(), "FOLLOW_POST",
                        request.userId, "liked your post", post, null);
            }
        }
        return Store.pass();
    }

    /**
     * Whether the post is in the feed of the call's content_type: WOMEN_ONLY posts by women,
     * ASK_RECOS questions and asks for recommendations, FOR_YOU posts of the people the user
     * follows, INTEREST_SPECIFIC posts on the asked preference_ids[] (the post's topic or people to
     * meet); any other, all posts.
     */
    static boolean inFeed(StubServer server, StubServer.Request request, JsonObject post) {
        String creator = post.getAsJsonObject("created_by").get("id").getAsString();
        switch (String.valueOf(request.param("content_type"))) {
            case "WOMEN_ONLY":
                return "female".equals(post.getAsJsonObject("created_by").get("gender").getAsString());
            case "ASK_RECOS":
                return post.get("type").getAsString().equals("QUESTION") || post.get("type").getAsString().equals("ASK_RECOMMENDATION");
            case "FOR_YOU":
                return server.people.following.getOrDefault(request.userId, new HashSet<>()).contains(creator);
            case "INTEREST_SPECIFIC":
                List<String> asked = java.util.Arrays.asList(String.valueOf(request.param("preference_ids[]")).split(","));
                boolean on = asked.contains(post.getAsJsonObject("topic").get("id").getAsString());
                for (JsonElement option : post.getAsJsonArray("people_to_meet")) {
                    on |= asked.contains(option.getAsJsonObject().get("id").getAsString());
                }
                return on;
            default:
                return true;
        }
    }

    static JsonObject comment(String id) {
        for (List<JsonObject> comments : COMMENTS.values()) {
            for (JsonObject comment : comments) {
                if (comment.get("id").getAsString().equals(id)) {
                    return comment;
                }
            }
        }
        return null;
    }

    /** A post as the detail screen reads it, by that user, on the given topic; returns the post. */
    public static JsonObject addPost(StubServer server, String userId, String type, String title, String text) {
        JsonObject post = newPost(server, userId, type, title, text);
        server.login.posts.add(post);
        return post;
    }

    /** Such a post, not yet listed: its caller finishes it, then adds it to the posts. */
    static JsonObject newPost(StubServer server, String userId, String type, String title, String text) {
        JsonObject creator = creator(server.store.users.get(userId));
        JsonObject post = new JsonObject();
        post.addProperty("id", server.login.newId());
        post.addProperty("type", type);
        post.addProperty("title", title);
        post.addProperty("text", text);
        post.addProperty("urlized_text", text);
        for (String field : new String[]{"image", "preview_link", "preview_image", "preview_source", "preview_source_icon",
                "book_author", "blocked_by", "video"}) {
            post.addProperty(field, "");
        }
        post.addProperty("gender_privacy", "ALL");
        post.addProperty("privacy", "ALL");
        post.addProperty("num_likes", 0);
        post.addProperty("num_comments", 0);
        post.addProperty("views", 0);
        post.addProperty("unique_url", "post-" + post.get("id").getAsString());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        post.addProperty("timestamp", format.format(new Date()));
        post.addProperty("image_height", 0);
        post.addProperty("image_width", 0);
        post.addProperty("percentage_match_with_op", 0);
        post.addProperty("is_video", false);
        post.addProperty("is_following_op", false);
        post.addProperty("liked_by_user", false);
        post.addProperty("is_saved", false);
        post.addProperty("is_notification_on", true);
        post.addProperty("comments_enabled", true);
        JsonObject topic = new JsonObject();
        topic.addProperty("id", "1");
        topic.addProperty("topic", "Movies");
        topic.addProperty("color_code", "7800c2");
        topic.addProperty("image", "");
        topic.addProperty("unique_id", "Movies");
        post.add("topic", topic);
        post.add("created_by", creator);
        post.add("user_mentions", new JsonArray());
        post.add("locations", new JsonArray());
        // The people it is for: the Movies option, as the post's topic.
        post.add("people_to_meet", server.login.options("17"));
        post.add("images", new JsonArray());
        post.addProperty("lat", 0);
        post.addProperty("long", 0);
        COMMENTS.put(post.get("id").getAsString(), new ArrayList<>());
        return post;
    }

    /** A comment by that user, counted on its post. */
    /** Writes to the realtime database one at a time, in order, each a moment after its call's answer. */
    private static final ScheduledExecutorService LIVE_WRITES = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "realtime-writes");
        thread.setDaemon(true);
        return thread;
    });

    public static JsonObject addComment(StubServer server, String postId, String userId, String text) {
        return addComment(server, postId, userId, text, 0);
    }

    /** A new comment, reaching the post's realtime watch that many seconds later. */
    static JsonObject addComment(StubServer server, String postId, String userId, String text, int liveDelaySeconds) {
        JsonObject comment = new JsonObject();
        comment.addProperty("id", String.valueOf(nextCommentId++));
        comment.addProperty("text", text);
        comment.addProperty("urlized_text", text);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        comment.addProperty("timestamp", format.format(new Date()));
        comment.addProperty("num_likes", 0);
        comment.addProperty("liked_by_user", false);
        comment.addProperty("percentage_match", 0);
        JsonObject match = new JsonObject();
        match.addProperty("topic", "Movies");
        comment.add("percentage_match_in_topic", match);
        comment.add("created_by", creator(server.store.users.get(userId)));
        comment.add("user_mentions", new JsonArray());
        COMMENTS.get(postId).add(comment);
        JsonObject post = server.login.post(postId);
        post.addProperty("num_comments", COMMENTS.get(postId).size());
        // The post's live watch in the realtime database (posts/<id>/comment) holds its newest
        // comment, with the fields its list reads and the time its creator was last seen.
        JsonObject live = comment.deepCopy();
        live.addProperty("is_video", false);
        live.getAsJsonObject("created_by").add("last_login_time", comment.get("timestamp"));
        Map<String, Object> newest = new HashMap<>();
        newest.put(comment.get("id").getAsString(), new com.google.gson.Gson().fromJson(live, Map.class));
        Runnable write = () -> FirebaseDatabase.getInstance()
                .getReferenceFromUrl("https://chat-db.example/posts/" + postId + "/comment").setValue(newest);
        if (liveDelaySeconds == 0) {
            write.run();
        } else {
            LIVE_WRITES.schedule(write, liveDelaySeconds, TimeUnit.SECONDS);
        }
        return comment;
    }

    /** The user as posts show their creator, with the workplace and education they always carry. */
    static JsonObject creator(JsonObject user) {
        JsonObject creator = user.deepCopy();
        if (!creator.has("workplace")) creator.add("workplace", new JsonObject());
        if (!creator.has("education")) creator.add("education", new JsonObject());
        if (!creator.has("designation")) creator.addProperty("designation", "");
        if (creator.get("gender") == null || creator.get("gender").isJsonNull()) creator.addProperty("gender", "female");
        creator.addProperty("is_admin", false);
        creator.addProperty("is_online", false);
        return creator;
    }
}
