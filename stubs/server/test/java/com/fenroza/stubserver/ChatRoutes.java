/*
 * The stand-in server's calls for chat, groups (meetups) and the GIF keyboard's API: the chat
 * list and what its rows do (mute, clear, delete, unfriend), the day's top videos, and the GIF API's categories,
 * trending and search pages. Everything is answered from what this store holds.
 */
package com.fenroza.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ChatRoutes {
    /** GIFs and stickers of the GIF API: each has an id, its "tags" and its renditions ("images"). */
    public final List<JsonObject> gifs = new ArrayList<>();
    public final List<JsonObject> stickers = new ArrayList<>();
    /** The GIF API's categories ("category_name", "search_terms", "cover_image"). */
    public final JsonArray categories = new JsonArray();
    /** Chat summaries by user and room ("userId:roomId"), as the chat server keeps them (the "Summary" rows). */
    public final Map<String, JsonObject> summaries = new LinkedHashMap<>();
    /** Meetups (groups) by id, as created; "going" holds the ids of the members, "requested" those who asked to join. */
    public final Map<String, JsonObject> meetups = new LinkedHashMap<>();
    /** Posts shared into groups, in order; each keeps its meetup_id, type, image (or link) and text. */
    public final List<JsonObject> groupPosts = new ArrayList<>();
    /** Meetup comments in the order they were written; each keeps its meetup_id. */
    public final List<JsonObject> comments = new ArrayList<>();
    /** One-to-one and group messages by room id, oldest first, as the socket server stored them. */
    public final Map<String, List<JsonObject>> messages = new LinkedHashMap<>();
    private int nextId = 1;
    /** Friendships removed with /un_friend_user/, as "userId:otherId". */
    public final List<String> unfriended = new ArrayList<>();
    final Store store;
    private SocketServer sockets;

    private ChatRoutes(Store store) {
        this.store = store;
        for (String[] gif : new String[][]{{"g1", "dance"}, {"g2", "happy dance"}, {"g3", "cat"}}) {
            gifs.add(media(gif[0], gif[1]));
        }
        stickers.add(media("s1", "hello"));
        categories.add(Store.object("{category_name: 'Dance', search_terms: ['dance'], cover_image: 'https://gif.example/dance.gif'}"));
        categories.add(Store.object("{category_name: 'Cat', search_terms: ['cat'], cover_image: 'https://gif.example/cat.gif'}"));
    }

    private static JsonObject media(String id, String tags) {
        JsonObject rendition = Store.object("{width: 200, height: 100}");
        rendition.addProperty("url", "https://gif.example/" + id + ".gif");
        JsonObject images = new JsonObject();
        for (String name : new String[]{"original", "fixed_height", "fixed_width", "downsized"}) {
            images.add(name, rendition);
        }
        JsonObject media = new JsonObject();
        media.addProperty("id", id);
        media.addProperty("tags", tags);
        media.add("images", images);
        return media;
    }

    public static ChatRoutes register(StubServer server) {
        ChatRoutes r = new ChatRoutes(server.store);
        server.route("GET", "/zenrizo/gifs/categories", request -> r.categories());
        server.route("GET", "/zenrizo/stickers/categories", request -> r.categories());
        server.route("GET", "/zenrizo/gifs/trending", request -> r.page(r.gifs, null, request));
        server.route("GET", "/zenrizo/stickers/trending", request -> r.page(r.stickers, null, request));
        server.route("GET", "/zenrizo/gifs/search", request -> r.page(r.gifs, request.param("q"), request));
        server.route("GET", "/zenrizo/stickers/search", request -> r.page(r.stickers, request.param("q"), request));

        server.route("GET", "/chatapi/get_message_summary/", r::summaryPage);
        server.route("POST", "/chatapi/mute_meetup/", request -> {
            JsonObject summary = r.summaries.get(request.param("user_id") + ":" + request.param("room_id"));
            if (summary == null) {
                return Store.fail("NOT_FOUND");
            }
            summary.addProperty("muted", "1".equals(request.param("is_muted")));
            return Store.pass();
        });
        server.route("POST", "/chatapi/delete_chat/", request -> {
            JsonObject summary = r.summaries.get(request.param("user_id") + ":" + request.param("room_id"));
            if (summary == null) {
                return Store.fail("NOT_FOUND");
            }
            summary.remove("last_message");
            summary.addProperty("unread_messages", 0);
            return Store.pass();
        });
        server.route("POST", "/chatapi/delete_meetup/", request ->
                r.summaries.remove(request.param("user_id") + ":" + request.param("room_id")) != null ? Store.pass() : Store.fail("NOT_FOUND"));
        server.route("POST", "/un_friend_user/", request -> {
            if (request.userId == null) {
                return Store.fail("Not signed in");
            }
            String other = request.param("user_id");
            r.unfriended.add(request.userId + ":" + other);
            r.summaries.values().removeIf(s -> s.get("room_id").getAsString().equals(roomId(request.userId, other)));
            return Store.pass();
        });
        server.route("POST", "/reset_unseen_notification_num/", request -> Store.pass());

        // One-to-one chat: its history, 20 a page newest first, and what the chat screen reports.
        server.route("GET", "/chatapi/get_messages/", request -> {
            List<JsonObject> room = r.room(request.param("room_id"));
            int page = Integer.parseInt(request.param("page"));
            JsonArray list = new JsonArray();
            for (int i = room.size() - 1 - (page - 1) * 20; i >= 0 && list.size() < 20; i--) {
                list.add(room.get(i));
            }
            JsonObject body = Store.pass();
            body.addProperty("page", page);
            body.addProperty("pages", Math.max(1, (room.size() + 19) / 20));
            body.add("messages", list);
            return body;
        });
        server.route("GET", "/verify_chat/", request -> Store.pass());
        // A group's chat: the page of messages before the given one (the newest without one), oldest first.
        server.route("GET", "/chatapi/get_meetup_messages/", request -> {
            List<JsonObject> room = r.room(request.param("room_id"));
            int end = room.size();
            for (int i = 0; i < room.size(); i++) {
                if (room.get(i).get("_id").getAsString().equals(request.param("last_message_id"))) {
                    end = i;
                }
            }
            JsonArray list = new JsonArray();
            for (int i = Math.max(0, end - 20); i < end; i++) {
                list.add(room.get(i));
            }
            JsonObject body = Store.pass();
            body.add("message_list", list);
            return body;
        });
        server.route("POST", "/chatapi/reset_unread_message_count/", request -> {
            JsonObject summary = r.summaries.get(request.param("user_id") + ":" + request.param("room_id"));
            if (summary != null) {
                summary.addProperty("unread_messages", 0);
            }
            return Store.pass();
        });
        server.route("POST", "/set_messages_seen/", request -> {
            r.messagesSeen(request.userId, request.param("room_id"));
            return Store.pass();
        });
        server.route("POST", "/update_message_summary/", request -> {
            JsonObject summary = r.summaries.get(request.userId + ":" + request.param("room_id"));
            if (summary != null) {
                JsonObject last = summary.has("last_message") ? summary.getAsJsonObject("last_message").deepCopy() : new JsonObject();
                last.addProperty("text", request.param("message"));
                summary.add("last_message", last);
            }
            return Store.pass();
        });
        server.route("POST", "/delete_chat/", request -> {
            r.room(roomId(request.userId, request.param("user_id"))).clear();
            return Store.pass();
        });

        // Friend (chat) requests, kept by PeopleRoutes as "from>to" -> status.
        server.route("GET", "/get_chat_requests/", request -> {
            JsonArray list = new JsonArray();
            for (Map.Entry<String, String> chat : server.people.chats.entrySet()) {
                String[] pair = chat.getKey().split(">");
                if (pair[1].equals(request.userId) && "REQUESTED".equals(chat.getValue())) {
                    JsonObject user = server.store.users.get(pair[0]).deepCopy();
                    user.add("common_people_to_meet", new JsonArray());
                    JsonObject item = new JsonObject();
                    item.add("user", user);
                    item.addProperty("timestamp", server.people.requestedAt.getOrDefault(chat.getKey(), server.events.now()));
                    item.addProperty("message", "");
                    list.add(item);
                }
            }
            JsonObject body = Store.pass();
            body.addProperty("page", request.param("page") != null ? Integer.parseInt(request.param("page")) : 1);
            body.addProperty("total_chat_requests", list.size());
            body.add("chat_requests", "1".equals(request.param("page")) || request.param("page") == null ? list : new JsonArray());
            return body;
        });
        server.route("POST", "/approve_chat/", request -> {
            String key = request.param("user_id") + ">" + request.userId;
            if (!server.people.chats.containsKey(key)) {
                return Store.fail("NOT_FOUND");
            }
            server.people.chats.put(key, "APPROVED");
            server.people.chats.put(request.userId + ">" + request.param("user_id"), "APPROVED");
            return Store.pass();
        });
        server.route("POST", "/ignore_chat/", request ->
                server.people.chats.remove(request.param("user_id") + ">" + request.userId) != null ? Store.pass() : Store.fail("NOT_FOUND"));

        // A post into a group (text, link, image or video shared into it).
        server.route("POST", "/adda_create_post/", request -> {
            if (request.userId == null || request.param("meetup_id") == null) {
                return Store.fail("NOT_FOUND");
            }
            JsonObject post = new JsonObject();
            post.addProperty("id", String.valueOf(r.nextId++));
            for (String field : new String[]{"type", "meetup_id", "image", "text", "uuid"}) {
                post.addProperty(field, request.param(field));
            }
            post.addProperty("user_id", request.userId);
            r.groupPosts.add(post);
            // The group's chat gets the post as a message, and its members get it live.
            r.groupMessage(request.param("meetup_id"), request.userId, request.param("text"), request.param("image"), request.param("uuid"));
            JsonObject body = Store.pass();
            body.add("post", post);
            return body;
        });

        // A video shared into a group: the uploaded video and its thumbnail are kept with the post.
        server.route("POST", "/adda_create_video_post/", request -> {
            String video = server.saveUpload(request, "video");
            if (request.userId == null || request.param("meetup_id") == null || video == null) {
                return Store.fail("NOT_FOUND");
            }
            JsonObject post = new JsonObject();
            post.addProperty("id", String.valueOf(r.nextId++));
            post.addProperty("type", "video");
            for (String field : new String[]{"meetup_id", "text", "uuid"}) {
                post.addProperty(field, request.param(field));
            }
            post.addProperty("video", video);
            String thumbnail = server.saveUpload(request, "image");
            post.addProperty("image", thumbnail);
            post.addProperty("user_id", request.userId);
            r.groupPosts.add(post);
            r.groupMessage(request.param("meetup_id"), request.userId, request.param("text"), thumbnail, request.param("uuid"), video);
            JsonObject body = Store.pass();
            body.add("post", post);
            return body;
        });

        // The day's top videos: those shared into groups in the last day, most liked first, ten at most.
        server.route("GET", "/get_daily_top_videos", request -> {
            String dayAgo = CREATED_AT.format(java.time.LocalDateTime.now(java.time.ZoneOffset.UTC).minusDays(1));
            List<JsonObject> videos = new ArrayList<>();
            synchronized (r.messages) {
                for (List<JsonObject> room : r.messages.values()) {
                    for (JsonObject message : room) {
                        if ("post_video".equals(message.get("type").getAsString()) && message.get("createdAt").getAsString().compareTo(dayAgo) > 0) {
                            videos.add(message.getAsJsonObject("post"));
                        }
                    }
                }
            }
            videos.sort((a, b) -> b.get("num_likes").getAsInt() - a.get("num_likes").getAsInt());
            JsonArray top = new JsonArray();
            videos.stream().limit(10).forEach(video -> top.add(video.deepCopy()));
            JsonObject body = Store.pass();
            body.add("top_videos", top);
            return body;
        });

        server.route("POST", "/create_meetup/", request -> r.saveMeetup(request, null));
        server.route("POST", "/edit_meetup/", request -> r.saveMeetup(request, r.meetups.get(request.param("meetup_id"))));
        server.route("GET", "/get_meetups/", request -> {
            int page = request.param("page") != null ? Integer.parseInt(request.param("page")) : 1;
            JsonArray list = new JsonArray();
            int index = 0;
            for (JsonObject meetup : r.meetups.values()) {
                if (index++ / 10 == page - 1) {
                    list.add(r.view(meetup, request.userId));
                }
            }
            JsonObject body = Store.pass();
            body.add("meetups", list);
            body.addProperty("page", page);
            body.addProperty("items_per_page", 10);
            return body;
        });
        server.route("GET", "/get_single_meetup/", request -> {
            JsonObject meetup = r.meetups.get(request.param("meetup_id"));
            if (meetup == null) {
                return Store.fail("NOT_FOUND");
            }
            JsonArray list = new JsonArray();
            list.add(r.view(meetup, request.userId));
            JsonObject body = Store.pass();
            body.add("meetups", list);
            return body;
        });
        server.route("POST", "/join_meetup/", request -> {
            JsonObject meetup = r.meetups.get(request.param("meetup_id"));
            if (meetup == null || request.userId == null) {
                return Store.fail("NOT_FOUND");
            }
            if (meetup.get("is_expired").getAsBoolean()) {
                return Store.fail("MEETUP_EXPIRED");
            }
            meetup.getAsJsonArray("requested").add(request.userId);
            server.stories.notify(server, meetup.get("creator_id").getAsString(), "MEETUP_JOIN_REQUEST", request.userId,
                    "asked to join your meetup", null, meetup);
            return Store.pass();
        });
        // Members and moderation: who joined, who asked to, and the host's answers.
        server.route("GET", "/users_going_to_meetup/", request -> r.members(request, "going", "APPROVED"));
        server.route("GET", "/get_meetup_moderators/", request -> r.members(request, "moderators", "APPROVED"));
        server.route("GET", "/users_requested_to_meetup/", request -> {
            JsonObject body = r.members(request, "requested", "REQUESTED");
            JsonObject accepted = r.members(request, "going", "APPROVED");
            if (body.has("users")) {
                for (JsonElement user : accepted.getAsJsonArray("users")) {
                    if (!user.getAsJsonObject().get("id").getAsString().equals(request.userId)) {
                        body.getAsJsonArray("users").add(user);
                    }
                }
            }
            return body;
        });
        // The host opens or closes the meetup to join requests.
        for (String[] toggle : new String[][]{{"/start_meetup_requests/", "false"}, {"/stop_meetup_requests/", "true"}}) {
            server.route("POST", toggle[0], request -> {
                JsonObject meetup = r.meetups.get(request.param("meetup_id"));
                if (meetup == null || !meetup.get("creator_id").getAsString().equals(request.userId)) {
                    return Store.fail("NOT_ALLOWED");
                }
                meetup.addProperty("is_hidden", Boolean.parseBoolean(toggle[1]));
                return Store.pass();
            });
        }
        server.route("POST", "/approve_meetup_request/", request -> {
            JsonObject body = r.moderate(request, "requested", "going");
            if ("PASS".equals(body.get("status").getAsString())) {
                r.summary(request.param("user_id"), "meetup_" + request.param("meetup_id"));
            }
            return body;
        });
        server.route("POST", "/reject_meetup_request/", request -> r.moderate(request, "requested", null));
        server.route("POST", "/remove_meetup_user/", request -> r.moderate(request, "going", null));
        server.route("GET", "/get_meetup_comments/", request -> {
            JsonArray list = new JsonArray();
            for (JsonObject comment : r.comments) {
                if (comment.get("meetup_id").getAsString().equals(request.param("meetup_id"))) {
                    list.add(comment);
                }
            }
            JsonObject body = Store.pass();
            body.add("comments", list);
            body.addProperty("has_more", false);
            return body;
        });
        server.route("POST", "/create_meetup_comment/", request -> {
            if (request.userId == null || !r.meetups.containsKey(request.param("meetup_id"))) {
                return Store.fail("NOT_FOUND");
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("id", String.valueOf(r.nextId++));
            comment.addProperty("meetup_id", request.param("meetup_id"));
            comment.addProperty("text", request.param("text"));
            comment.addProperty("timestamp", server.events.now());
            comment.add("created_by", r.person(request.userId));
            comment.add("user_mentions", new JsonArray());
            r.comments.add(comment);
            JsonObject body = Store.pass();
            body.add("comment", comment);
            return body;
        });
        return r;
    }

    /** The messages of a room (created empty). */
    public List<JsonObject> room(String roomId) {
        synchronized (messages) {
            return messages.computeIfAbsent(roomId, id -> new java.util.concurrent.CopyOnWriteArrayList<>());
        }
    }

    /** The reader has read the room: its messages to the reader are SEEN, no unread is left, and the reader's chat list is told. */
    void messagesSeen(String userId, String roomId) {
        for (JsonObject message : room(roomId)) {
            if (message.get("to_user_id").getAsString().equals(userId)) {
                message.addProperty("status", "SEEN");
            }
        }
        JsonObject summary = summaries.get(userId + ":" + roomId);
        if (summary != null) {
            summary.addProperty("unread_messages", 0);
            sockets.server.getRoomOperations("summary_" + userId).sendEvent("update_summary", map(shown(summary)));
        }
    }

    /** The room of two users' one-to-one chat: the smaller id first. */
    public static String roomId(String userId, String otherId) {
        return Long.parseLong(userId) < Long.parseLong(otherId) ? userId + "_" + otherId : otherId + "_" + userId;
    }

    /**
     * The socket server's chat events: a client joins a room, and what it sends there (a new
     * message, typing, presence, a message seen or delivered) is kept and passed to the room.
     */
    void listen(SocketServer sockets) {
        this.sockets = sockets;
        StoryRoutes.listen(sockets);
        com.corundumstudio.socketio.SocketIOServer io = sockets.server;
        io.addEventListener("join_chat", Map.class, (client, data, ack) -> {
            String roomId = String.valueOf(data.get("room_id"));
            client.joinRoom(roomId);
            io.getRoomOperations(roomId).sendEvent("join_chat", data);
            // What the joining chat may have missed: the room's latest page, oldest first, to it alone.
            List<JsonObject> room = new ArrayList<>(room(roomId));
            for (JsonObject message : room.subList(Math.max(0, room.size() - 20), room.size())) {
                client.sendEvent("sync_new_message", map(message));
            }
        });
        io.addEventListener("new_message", Map.class, (client, data, ack) -> {
            JsonObject message = new JsonObject();
            synchronized (this) {
                message.addProperty("_id", "m" + nextId++);
            }
            for (String field : new String[]{"room_id", "from_user_id", "to_user_id", "uuid"}) {
                message.addProperty(field, String.valueOf(data.get(field)));
            }
            message.addProperty("text", String.valueOf(data.get("message")));
            message.addProperty("status", "SENT");
            message.addProperty("createdAt", now());
            message.addProperty("updatedAt", message.get("createdAt").getAsString());
            deliver(message);
        });
        io.addEventListener("join_summary", Object.class, (client, data, ack) ->
                client.joinRoom("summary_" + client.getHandshakeData().getSingleUrlParam("user_id")));
        // The group's mute, kept on the user's summary of it.
        io.addEventListener("mute_meetup", Map.class, (client, data, ack) -> {
            synchronized (store) {
                summary(client.getHandshakeData().getSingleUrlParam("user_id"), String.valueOf(data.get("room_id")))
                        .addProperty("muted", ((Number) data.get("is_muted")).intValue() == 1);
            }
        });
        io.addEventListener("join_meetup", Map.class, (client, data, ack) -> client.joinRoom(String.valueOf(data.get("room_id"))));
        io.addEventListener("leave_meetup", Map.class, (client, data, ack) -> client.leaveRoom(String.valueOf(data.get("room_id"))));
        io.addEventListener("meetup_message", Map.class, (client, data, ack) -> {
            JsonObject message = new JsonObject();
            synchronized (this) {
                message.addProperty("_id", "m" + nextId++);
            }
            String from = String.valueOf(data.get("from_user_id"));
            for (String field : new String[]{"room_id", "from_user_id", "uuid", "text"}) {
                message.addProperty(field, String.valueOf(data.get(field)));
            }
            message.addProperty("from_user_first_name", store.users.get(from).get("first_name").getAsString());
            message.addProperty("from_user_profile_pic", store.users.get(from).get("profile_picture").getAsString());
            message.addProperty("is_moderator", Boolean.TRUE.equals(data.get("is_moderator")));
            message.addProperty("createdAt", now());
            List<JsonObject> room = room(message.get("room_id").getAsString());
            for (JsonObject earlier : room) {
                if (earlier.get("_id").getAsString().equals(data.get("reply_msg_id"))) {
                    message.add("reply_message_obj", earlier);
                }
            }
            room.add(message);
            toMembers(message);
        });
        for (String event : new String[]{"typing", "stop_typing", "user_room_presence"}) {
            io.addEventListener(event, Map.class, (client, data, ack) ->
                    io.getRoomOperations(String.valueOf(data.get("room_id"))).sendEvent(event, client, data));
        }
        for (String[] event : new String[][]{{"mark_message_seen", "SEEN"}, {"mark_message_delivered", "DELIVERED"}}) {
            io.addEventListener(event[0], Map.class, (client, data, ack) -> {
                for (List<JsonObject> room : messages.values()) {
                    for (JsonObject message : room) {
                        if (message.get("_id").getAsString().equals(String.valueOf(data.get("message_id")))) {
                            message.addProperty("status", event[1]);
                            io.getRoomOperations(message.get("room_id").getAsString()).sendEvent(event[0], client, map(message));
                            if (event[1].equals("SEEN")) {
                                // Read in the open chat: as /set_messages_seen/, it no longer counts in the reader's summary.
                                messagesSeen(message.get("to_user_id").getAsString(), message.get("room_id").getAsString());
                            }
                        }
                    }
                }
            });
        }
    }

    /** The time now as the app reads the chat's times: UTC, to the millisecond. */
    /** How the chat server writes a message's createdAt, in UTC. */
    private static final java.time.format.DateTimeFormatter CREATED_AT = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    static String now() {
        return CREATED_AT.format(java.time.LocalDateTime.now(java.time.ZoneOffset.UTC));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(JsonObject json) {
        return new com.google.gson.Gson().fromJson(json, Map.class);
    }

    /** Adds an image post by the user to the group's chat, sends it to the room's members and returns it. */
    public JsonObject groupMessage(String meetupId, String userId, String text, String image, String uuid) {
        return groupMessage(meetupId, userId, text, image, uuid, "");
    }

    /** The same for a video post (with the video's URL and its thumbnail as image), or an image post when video is "". */
    JsonObject groupMessage(String meetupId, String userId, String text, String image, String uuid, String video) {
        JsonObject user = store.users.get(userId);
        JsonObject post = Store.object("{type: 'image', title: '', num_likes: 0, num_comments: 0, views: 0, liked_by_user: false, video: '',"
                + " preview_link: '', preview_image: '', image_height: 0, image_width: 0, is_video: false, preview_source: '',"
                + " topic: {id: '1', topic: 'Groups', color_code: '7800c2', image: '', unique_id: 'groups'}}");
        JsonObject message = new JsonObject();
        synchronized (this) {
            post.addProperty("id", String.valueOf(nextId++));
            message.addProperty("_id", "m" + nextId++);
        }
        post.addProperty("unique_url", "post-" + post.get("id").getAsString());
        post.add("created_by", FeedRoutes.creator(user));
        post.addProperty("text", text == null ? "" : text);
        post.addProperty("urlized_text", text == null ? "" : text);
        post.addProperty("image", image);
        post.addProperty("video", video);
        post.addProperty("is_video", !video.isEmpty());
        post.addProperty("timestamp", java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                .format(java.time.LocalDateTime.now(java.time.ZoneOffset.UTC)));
        message.addProperty("room_id", "meetup_" + meetupId);
        message.addProperty("type", video.isEmpty() ? "post_image" : "post_video");
        message.addProperty("text", text == null ? "" : text);
        message.addProperty("uuid", uuid == null ? "" : uuid);
        message.addProperty("from_user_id", userId);
        message.addProperty("from_user_first_name", user.get("first_name").getAsString());
        message.addProperty("from_user_profile_pic", user.get("profile_picture").getAsString());
        message.addProperty("createdAt", now());
        message.add("post", post);
        room("meetup_" + meetupId).add(message);
        toMembers(message);
        return message;
    }

    /**
     * A group's message goes on each member's summary (one more unread for all but its writer) and
     * to the group's room and the members' summary rooms, once to each client.
     */
    private void toMembers(JsonObject message) {
        String roomId = message.get("room_id").getAsString();
        Map<java.util.UUID, com.corundumstudio.socketio.SocketIOClient> clients = new LinkedHashMap<>();
        List<String> rooms = new ArrayList<>();
        rooms.add(roomId);
        synchronized (store) {
            JsonObject meetup = meetups.get(roomId.substring("meetup_".length()));
            for (JsonElement member : meetup != null ? meetup.getAsJsonArray("going") : new JsonArray()) {
                JsonObject summary = summary(member.getAsString(), roomId);
                summary.add("last_message", message);
                summary.addProperty("updatedAt", message.get("createdAt").getAsString());
                if (!member.getAsString().equals(message.get("from_user_id").getAsString())) {
                    summary.addProperty("unread_messages", summary.get("unread_messages").getAsInt() + 1);
                }
                rooms.add("summary_" + member.getAsString());
            }
        }
        if (sockets != null) {
            for (String room : rooms) {
                for (com.corundumstudio.socketio.SocketIOClient client : sockets.server.getRoomOperations(room).getClients()) {
                    clients.put(client.getSessionId(), client);
                }
            }
            for (com.corundumstudio.socketio.SocketIOClient client : clients.values()) {
                client.sendEvent("meetup_message", map(message));
            }
        }
    }

    /**
     * A one-to-one message from one user to another, in the form the chat rows read (its text, or
     * a rose message's type and count): kept in their room and sent as a new message would be.
     */
    public JsonObject directMessage(String fromUserId, String toUserId, JsonObject message) {
        synchronized (this) {
            message.addProperty("_id", "m" + nextId++);
        }
        message.addProperty("room_id", roomId(fromUserId, toUserId));
        message.addProperty("from_user_id", fromUserId);
        message.addProperty("to_user_id", toUserId);
        message.addProperty("uuid", java.util.UUID.randomUUID().toString());
        message.addProperty("status", "SENT");
        message.addProperty("createdAt", now());
        message.addProperty("updatedAt", message.get("createdAt").getAsString());
        deliver(message);
        return message;
    }

    /**
     * Keeps a one-to-one message and sends it to its room; each of the two users' summaries takes
     * it as the last message (one more unread for the receiver) and goes to the user's summary
     * room: as an update of a known row, or as a new row ("new_message" with the summary).
     */
    private void deliver(JsonObject message) {
        String roomId = message.get("room_id").getAsString();
        room(roomId).add(message);
        List<String[]> events = new ArrayList<>();
        synchronized (store) {
            for (String user : roomId.split("_")) {
                boolean known = summaries.containsKey(user + ":" + roomId);
                JsonObject summary = summary(user, roomId);
                summary.add("last_message", message);
                summary.addProperty("updatedAt", message.get("updatedAt").getAsString());
                if (user.equals(message.get("to_user_id").getAsString())) {
                    summary.addProperty("unread_messages", summary.get("unread_messages").getAsInt() + 1);
                }
                events.add(new String[]{user, known ? "update_summary" : "new_message", shown(summary).toString()});
            }
        }
        if (sockets != null) {
            sockets.server.getRoomOperations(roomId).sendEvent("new_message", map(message));
            for (String[] event : events) {
                sockets.server.getRoomOperations("summary_" + event[0]).sendEvent(event[1], map(Store.object(event[2])));
            }
        }
    }

    /** A user's summary of a room, made the first time it is needed. */
    public JsonObject summary(String userId, String roomId) {
        synchronized (store) {
            JsonObject summary = summaries.get(userId + ":" + roomId);
            if (summary == null) {
                summary = new JsonObject();
                summary.addProperty("_id", "s" + userId + ":" + roomId);
                summary.addProperty("user_id", userId);
                summary.addProperty("room_id", roomId);
                if (roomId.startsWith("meetup_")) {
                    summary.addProperty("type", "MEETUP");
                    summary.addProperty("meetup_id", roomId.substring("meetup_".length()));
                } else {
                    summary.addProperty("type", "USER");
                    summary.addProperty("partner_user_id", roomId.replaceFirst("^" + userId + "_|_" + userId + "$", ""));
                }
                summary.addProperty("unread_messages", 0);
                summary.addProperty("muted", false);
                summary.addProperty("createdAt", now());
                summary.addProperty("updatedAt", summary.get("createdAt").getAsString());
                summaries.put(userId + ":" + roomId, summary);
            }
            return summary;
        }
    }

    /** A summary as its user is shown it: with the partner's name and picture, or the group as the user sees it. */
    private JsonObject shown(JsonObject summary) {
        JsonObject shown = summary.deepCopy();
        if (summary.has("partner_user_id")) {
            JsonObject partner = store.users.get(summary.get("partner_user_id").getAsString());
            if (partner != null) {
                JsonObject user = new JsonObject();
                user.addProperty("user_id", partner.get("id").getAsString());
                for (String[] field : new String[][]{{"first_name", "first_name"}, {"last_name", "last_name"}, {"profile_pic", "profile_picture"}, {"gender", "gender"}}) {
                    if (partner.has(field[1]) && !partner.get(field[1]).isJsonNull()) {
                        user.addProperty(field[0], partner.get(field[1]).getAsString());
                    }
                }
                shown.add("partner_user_obj", user);
            }
        } else if (meetups.containsKey(summary.get("meetup_id").getAsString())) {
            JsonObject meetup = view(meetups.get(summary.get("meetup_id").getAsString()), summary.get("user_id").getAsString());
            shown.addProperty("title", meetup.get("title").getAsString());
            shown.addProperty("image", meetup.get("image").getAsString());
            shown.add("meetup_obj", meetup);
        }
        return shown;
    }

    /** One page (10 a page) of a meetup's users in the named list, each with the given request status. */
    private JsonObject members(StubServer.Request request, String list, String status) {
        JsonObject meetup = meetups.get(request.param("meetup_id"));
        if (meetup == null) {
            return Store.fail("NOT_FOUND");
        }
        JsonArray ids = list.equals("moderators") && !meetup.has("moderators") ? single(meetup.get("creator_id")) : meetup.getAsJsonArray(list);
        int page = Integer.parseInt(request.param("page"));
        JsonArray users = new JsonArray();
        for (int i = (page - 1) * 10; i < ids.size() && users.size() < 10; i++) {
            JsonObject user = store.users.get(ids.get(i).getAsString()).deepCopy();
            user.addProperty("percentage_match", 0);
            user.addProperty("meetup_request_status", status);
            users.add(user);
        }
        JsonObject body = Store.pass();
        body.addProperty("page", page);
        body.add("users", users);
        return body;
    }

    private static JsonArray single(JsonElement id) {
        JsonArray ids = new JsonArray();
        ids.add(id);
        return ids;
    }

    /** The host moves a user out of one list of the meetup, and into another if one is named. */
    private JsonObject moderate(StubServer.Request request, String from, String to) {
        JsonObject meetup = meetups.get(request.param("meetup_id"));
        if (meetup == null || !meetup.get("creator_id").getAsString().equals(request.userId)) {
            return Store.fail("NOT_ALLOWED");
        }
        JsonElement user = new com.google.gson.JsonPrimitive(request.param("user_id"));
        if (!meetup.getAsJsonArray(from).remove(user)) {
            return Store.fail("NOT_FOUND");
        }
        if (to != null) {
            meetup.getAsJsonArray(to).add(user);
        }
        return Store.pass();
    }

    private JsonObject person(String userId) {
        JsonObject user = store.users.get(userId);
        JsonObject person = new JsonObject();
        person.addProperty("id", userId);
        person.addProperty("first_name", user.get("first_name").getAsString());
        person.addProperty("last_name", user.get("last_name").getAsString());
        person.addProperty("profile_picture", user.get("profile_picture").getAsString());
        return person;
    }

    /** Creates a meetup, or edits the given one, from the form the app sends. */
    private JsonObject saveMeetup(StubServer.Request request, JsonObject meetup) {
        if (request.userId == null) {
            return Store.fail("Not signed in");
        }
        String title = request.param("title");
        if (title == null || title.trim().isEmpty()) {
            return Store.fail("TITLE_REQUIRED");
        }
        if (meetup == null) {
            meetup = new JsonObject();
            meetup.addProperty("id", String.valueOf(nextId++));
            meetup.addProperty("creator_id", request.userId);
            JsonArray going = new JsonArray();
            going.add(request.userId);
            meetup.add("going", going);
            meetup.add("requested", new JsonArray());
            meetup.addProperty("is_expired", false);
            meetups.put(meetup.get("id").getAsString(), meetup);
            summary(request.userId, "meetup_" + meetup.get("id").getAsString());
        } else if (!request.userId.equals(meetup.get("creator_id").getAsString())) {
            return Store.fail("NOT_ALLOWED");
        }
        meetup.addProperty("title", title);
        meetup.addProperty("text", request.param("text") != null ? request.param("text") : "");
        meetup.addProperty("image", request.param("image_url") != null ? request.param("image_url") : "");
        meetup.addProperty("lat", request.param("lat") != null ? request.param("lat") : "0");
        meetup.addProperty("long", request.param("long") != null ? request.param("long") : "0");
        JsonObject topic = Store.object("{title: '', topic: '', image: '', color_code: '', unique_id: ''}");
        topic.addProperty("id", request.param("topic_id") != null ? request.param("topic_id") : "");
        meetup.add("topic", topic);
        JsonObject activity = Store.object("{name: '', image: '', image_color: ''}");
        activity.addProperty("id", request.param("activity_id") != null ? request.param("activity_id") : "");
        meetup.add("post_activity", activity);
        JsonObject body = Store.pass();
        body.addProperty("meetup_id", meetup.get("id").getAsString());
        return body;
    }

    /** A meetup as the given user sees it: their join status, the members and counts. */
    private JsonObject view(JsonObject meetup, String userId) {
        JsonObject view = meetup.deepCopy();
        JsonArray going = meetup.getAsJsonArray("going");
        JsonArray members = new JsonArray();
        boolean member = false;
        for (JsonElement id : going) {
            members.add(person(id.getAsString()));
            member |= id.getAsString().equals(userId);
        }
        int numComments = 0;
        for (JsonObject comment : comments) {
            if (comment.get("meetup_id").getAsString().equals(meetup.get("id").getAsString())) {
                numComments++;
            }
        }
        boolean requested = false;
        for (JsonElement id : meetup.getAsJsonArray("requested")) {
            requested |= id.getAsString().equals(userId);
        }
        view.remove("going");
        view.remove("requested");
        view.add("users_going", members);
        view.addProperty("num_going", going.size());
        view.addProperty("pending_requests_count", meetup.getAsJsonArray("requested").size());
        view.addProperty("approved_requests_count", going.size() - 1);
        if (!view.has("is_hidden")) {
            view.addProperty("is_hidden", false);
        }
        view.addProperty("num_comments", numComments);
        view.addProperty("meetup_request_status", member ? "APPROVED" : requested ? "REQUESTED" : "");
        JsonObject summary = summaries.get(userId + ":meetup_" + meetup.get("id").getAsString());
        view.addProperty("is_muted", summary != null && summary.get("muted").getAsBoolean());
        view.add("created_by", person(meetup.get("creator_id").getAsString()));
        if (!view.has("is_online")) {
            view.addProperty("is_online", false);
        }
        view.add("locations", new JsonArray());
        view.add("people_to_meet", new JsonArray());
        view.addProperty("preview_image", "");
        view.addProperty("user_messaging_header", meetup.get("text").getAsString());
        if (!view.has("start_time")) {
            view.addProperty("start_time", "");
        }
        if (!view.has("end_time")) {
            view.addProperty("end_time", "");
        }
        return view;
    }

    private JsonObject categories() {
        JsonObject body = new JsonObject();
        body.add("data", categories);
        return body;
    }

    /** One page of media whose tags hold the query (all of them without one), from "offset". */
    private JsonObject page(List<JsonObject> all, String query, StubServer.Request request) {
        int offset = request.param("offset") != null ? Integer.parseInt(request.param("offset")) : 0;
        int limit = request.param("limit") != null ? Integer.parseInt(request.param("limit")) : 25;
        JsonArray data = new JsonArray();
        int matched = 0;
        for (JsonObject media : all) {
            if (query != null && !media.get("tags").getAsString().contains(query.toLowerCase())) {
                continue;
            }
            if (matched++ >= offset && data.size() < limit) {
                data.add(media);
            }
        }
        JsonObject pagination = new JsonObject();
        pagination.addProperty("count", data.size());
        pagination.addProperty("offset", offset);
        pagination.addProperty("total_count", matched);
        JsonObject body = new JsonObject();
        body.add("data", data);
        body.add("pagination", pagination);
        return body;
    }

    /** The user's summaries of the requested type ("USER" for one-to-one chats), 10 a page. */
    private JsonObject summaryPage(StubServer.Request request) {
        String userId = request.param("user_id");
        String type = request.param("type");
        int page = Integer.parseInt(request.param("page") != null ? request.param("page") : "1");
        JsonArray rows = new JsonArray();
        int unread = 0;
        for (JsonObject summary : summaries.values()) {
            if (!userId.equals(summary.get("user_id").getAsString())
                    || (type != null && !type.equals(summary.get("type").getAsString()))) {
                continue;
            }
            if (summary.has("unread_messages") && summary.get("unread_messages").getAsInt() > 0) {
                unread++;
            }
            rows.add(shown(summary));
        }
        JsonArray pageRows = new JsonArray();
        for (int i = (Math.max(page, 1) - 1) * 10; i < rows.size() && pageRows.size() < 10; i++) {
            pageRows.add(rows.get(i));
        }
        JsonObject body = Store.pass();
        body.addProperty("page", page);
        body.addProperty("unread_conv_count", unread);
        body.addProperty("total", rows.size());
        body.add("Summary", pageRows);
        return body;
    }
}
