/*
 * The stand-in server's calls for events, places, check-ins and search: events and their RSVPs,
 * comments and album, the event feeds, a place's details, conversation and checked-in people, and
 * the search of users. Everything is answered from what these calls stored.
 */
package com.fenroza.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class EventRoutes {
    /** Events by id, as created, with their guests ("rsvp": user id -> GOING / NOT_GOING). */
    public final Map<String, JsonObject> events = new LinkedHashMap<>();
    /** Comments by id; each keeps its event_id. */
    public final Map<String, JsonObject> comments = new LinkedHashMap<>();
    /** Album photos by id; each keeps its event_id. */
    public final Map<String, JsonObject> photos = new LinkedHashMap<>();
    /** Places by id, and the messages said there ("conversation"), and who is checked in. */
    public final Map<String, JsonObject> places = new LinkedHashMap<>();
    /** Event themes (posters) by topic id. */
    public final Map<String, JsonArray> themes = new LinkedHashMap<>();
    final Store store;
    private int nextId = 1;

    private EventRoutes(Store store) {
        this.store = store;
    }

    static EventRoutes register(StubServer server) {
        EventRoutes r = new EventRoutes(server.store);
        server.route("POST", "/create_event/", r::createEvent);
        server.route("POST", "/edit_event/", r::editEvent);
        server.route("GET", "/get_single_event/", request -> {
            JsonObject event = r.events.get(request.param("event_id"));
            if (event == null) {
                return Store.fail("NOT_FOUND");
            }
            // An invite-only event is shown to its host and its guests.
            if ("INVITE".equals(event.get("privacy").getAsString()) && !r.isHost(event, request.userId)
                    && !event.getAsJsonObject("invited").has(String.valueOf(request.userId))) {
                return Store.fail("NO_INVITE");
            }
            JsonObject body = Store.pass();
            JsonArray list = new JsonArray();
            list.add(r.view(event, request.userId));
            body.add("events", list);
            return body;
        });
        server.route("POST", "/going_to_event/", request -> r.rsvp(request, "GOING"));
        server.route("POST", "/not_going_to_event/", request -> r.rsvp(request, "NOT_GOING"));
        server.route("GET", "/get_users_attending_event/", request -> r.users(request, "GOING"));
        server.route("GET", "/get_users_invited_to_event/", request -> {
            JsonObject event = r.events.get(request.param("event_id"));
            JsonArray users = new JsonArray();
            if (event != null) {
                for (String id : event.getAsJsonObject("invited").keySet()) {
                    // A guest who has not answered yet is PENDING.
                    String status = event.getAsJsonObject("rsvp").get(id).getAsString();
                    JsonObject user = r.store.users.get(id).deepCopy();
                    user.addProperty("rsvp_status", "INVITED".equals(status) ? "PENDING" : status);
                    users.add(user);
                }
            }
            return r.page(request, "users", users);
        });
        server.route("POST", "/internal_event_invite/", request -> {
            JsonObject event = r.events.get(request.param("event_id"));
            if (event == null || request.param("user_ids[]") == null) {
                return Store.fail("NOT_FOUND");
            }
            for (String id : request.param("user_ids[]").split(",")) {
                event.getAsJsonObject("rsvp").addProperty(id, "INVITED");
                event.getAsJsonObject("invited").addProperty(id, true);
            }
            return Store.pass();
        });
        server.route("POST", "/follow_event/", request -> r.follow(request, true));
        server.route("POST", "/unfollow_event/", request -> r.follow(request, false));
        server.route("POST", "/delete_event/", request -> {
            JsonObject event = r.events.get(request.param("event_id"));
            if (event == null || !r.isHost(event, request.userId)) {
                return Store.fail("NOT_ALLOWED");
            }
            r.events.remove(request.param("event_id"));
            return Store.pass();
        });
        server.route("GET", "/get_event_comments/", request -> r.page(request, "event_comments",
                r.forEvent(r.comments, request.param("event_id"))));
        server.route("POST", "/create_event_comment/", request -> {
            String text = request.param("comment");
            if (request.userId == null || !r.events.containsKey(request.param("event_id")) || text == null
                    || text.trim().isEmpty()) {
                return Store.fail("EMPTY_COMMENT");
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("id", r.newId());
            comment.addProperty("event_id", request.param("event_id"));
            comment.addProperty("comment", text);
            comment.addProperty("text", text);
            comment.addProperty("created_at", r.now());
            comment.addProperty("likes", 0);
            comment.addProperty("is_liked", false);
            comment.add("user", r.store.users.get(request.userId));
            comment.add("created_by", FeedRoutes.creator(r.store.users.get(request.userId)));
            // The fields the comment card (PostCommentView) reads.
            comment.addProperty("urlized_text", text);
            comment.addProperty("timestamp", r.now());
            comment.addProperty("num_likes", 0);
            comment.addProperty("liked_by_user", false);
            comment.add("user_mentions", new JsonArray());
            r.comments.put(comment.get("id").getAsString(), comment);
            JsonObject body = Store.pass();
            body.add("comment", comment);
            return body;
        });
        server.route("POST", "/edit_event_comment/", request -> r.onComment(request, "edit"));
        server.route("POST", "/delete_event_comment/", request -> r.onComment(request, "delete"));
        server.route("POST", "/like_event_comment/", request -> r.onComment(request, "like"));
        server.route("POST", "/unlike_event_comment/", request -> r.onComment(request, "unlike"));
        server.route("GET", "/get_event_album/", request -> {
            JsonArray images = r.forEvent(r.photos, request.param("event_id"));
            JsonObject body = r.page(request, "images", images);
            body.addProperty("total", images.size());
            return body;
        });
        server.route("POST", "/add_event_image/", request -> {
            String url = request.userId == null || !r.events.containsKey(request.param("event_id"))
                    ? null : server.saveUpload(request, "image");
            if (url == null) {
                return Store.fail("NO_IMAGE");
            }
            JsonObject body = Store.pass();
            body.add("image", r.addPhoto(request.param("event_id"), request.userId, url));
            return body;
        });
        server.route("POST", "/delete_event_image/", request ->
                r.photos.remove(request.param("image_id")) != null ? Store.pass() : Store.fail("NOT_FOUND"));
        server.route("POST", "/report_event_image/", request ->
                r.photos.containsKey(request.param("image_id")) ? Store.pass() : Store.fail("NOT_FOUND"));
        server.route("GET", "/get_place_events/", request -> {
            JsonArray list = new JsonArray();
            for (JsonObject event : r.events.values()) {
                if (request.param("place_id") != null && request.param("place_id").equals(event.get("place_id").getAsString())) {
                    list.add(r.view(event, request.userId));
                }
            }
            return r.page(request, "events", list);
        });
        server.route("GET", "/get_event_feed/", request -> {
            JsonArray list = new JsonArray();
            for (JsonObject event : r.events.values()) {
                list.add(r.view(event, request.userId));
            }
            return r.page(request, "events", list);
        });
        server.route("GET", "/get_themes/", request -> {
            JsonObject body = Store.pass();
            body.add("themes", r.themes(request.param("topic_id")));
            return body;
        });
        server.route("GET", "/get_place_details/", request -> {
            JsonObject place = r.places.get(request.param("place_id"));
            JsonObject body = Store.pass();
            JsonArray list = new JsonArray();
            if (place != null) {
                list.add(place);
            }
            body.add("places", list);
            return body;
        });
        server.route("GET", "/get_place_conversation/", request -> {
            JsonObject place = r.places.get(request.param("place_id"));
            return r.page(request, "place_conversations", place == null ? new JsonArray() : place.getAsJsonArray("conversation"));
        });
        server.route("POST", "/create_place_conversation/", request -> {
            JsonObject place = r.places.get(request.param("place_id"));
            String text = request.param("text");
            if (place == null || request.userId == null || text == null || text.trim().isEmpty()) {
                return Store.fail("EMPTY_MESSAGE");
            }
            r.say(place, request.userId, "CHAT", text);
            return Store.pass();
        });
        server.route("POST", "/check_in/", request -> {
            if (request.userId == null || request.param("google_place_id") == null) {
                return Store.fail("NO_PLACE");
            }
            JsonObject place = null;
            for (JsonObject known : r.places.values()) {
                if (known.get("google_id").getAsString().equals(request.param("google_place_id"))) {
                    place = known;
                }
            }
            if (place == null) {
                place = r.place(request.param("google_place_id"), request.param("place_name"));
            }
            place.getAsJsonObject("checked_in").addProperty(request.userId, true);
            r.say(place, request.userId, "CHECKIN", request.param("text") == null ? "" : request.param("text"));
            JsonObject body = Store.pass();
            body.addProperty("place_id", place.get("id").getAsString());
            return body;
        });
        server.route("POST", "/check_out/", request -> {
            JsonObject place = r.places.get(request.param("place_id"));
            if (place == null || request.userId == null || place.getAsJsonObject("checked_in").remove(request.userId) == null) {
                return Store.fail("NOT_CHECKED_IN");
            }
            r.say(place, request.userId, "CHECKOUT", "");
            return Store.pass();
        });
        server.route("GET", "/get_users_checked_in/", request -> {
            JsonObject place = r.places.get(request.param("place_id"));
            JsonArray users = new JsonArray();
            if (place != null) {
                for (String id : place.getAsJsonObject("checked_in").keySet()) {
                    JsonObject user = r.store.users.get(id).deepCopy();
                    user.addProperty("percentage_match", 0.5);
                    user.addProperty("status", "");
                    user.addProperty("last_login_time", r.now());
                    user.addProperty("type", "PEOPLE");
                    users.add(user);
                }
            }
            JsonObject body = r.page(request, "users", users);
            body.addProperty("total_users", users.size());
            body.add("place", place);
            return body;
        });
        server.route("GET", "/get_overall_match/", request -> {
            JsonObject other = r.store.users.get(request.param("user_id"));
            if (other == null) {
                return Store.fail("NOT_FOUND");
            }
            JsonObject body = Store.pass();
            body.addProperty("percentage_match", FeedRoutes.match(request.userId, request.param("user_id"), null));
            body.add("topic", r.topic("1"));
            String pair = request.userId + ">" + request.param("user_id");
            body.addProperty("is_fenroza_friend", "APPROVED".equals(server.people.chats.get(pair)));
            body.addProperty("num_common_pref", 0);
            body.addProperty("notify_me", server.people.notifyLists.containsKey(request.userId)
                    && server.people.notifyLists.get(request.userId).contains(request.param("user_id")));
            return body;
        });
        server.route("GET", "/search/", request -> {
            String q = request.param("q") == null ? "" : request.param("q").toLowerCase(Locale.ROOT).replace("#", "");
            JsonArray results = new JsonArray();
            for (JsonObject user : r.store.users.values()) {
                String name = (user.get("first_name").getAsString() + " " + user.get("last_name").getAsString()).toLowerCase(Locale.ROOT);
                if (!q.isEmpty() && name.contains(q)) {
                    results.add(user);
                }
            }
            // Posts count by their text, a hashtag with its '#'.
            String text = request.param("q") == null ? "" : request.param("q").toLowerCase(Locale.ROOT);
            int posts = 0;
            for (JsonObject post : server.login.posts) {
                if (!q.isEmpty() && (post.get("text").getAsString() + " " + post.get("preview_text").getAsString()).toLowerCase(Locale.ROOT).contains(text)) {
                    posts++;
                }
            }
            JsonObject body = Store.pass();
            body.add("results", results);
            body.addProperty("post_count", posts);
            return body;
        });
        return r;
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    /** Times as the app reads them: "yyyy-MM-dd HH:mm:ss" in GMT. */
    static SimpleDateFormat serverTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    /** A message of that user in the place's conversation: CHAT, CHECKIN or CHECKOUT. */
    public void say(JsonObject place, String userId, String type, String text) {
        JsonObject message = new JsonObject();
        message.addProperty("id", newId());
        message.addProperty("text", text);
        message.addProperty("type", type);
        message.addProperty("timestamp", now());
        message.add("user", store.users.get(userId));
        place.getAsJsonArray("conversation").add(message);
    }

    String now() {
        return serverTime().format(new Date());
    }

    /** The app sends times as "d/M/yyyy H:m:s" in GMT; they are kept as the app reads them. */
    static String toServerTime(String sent) {
        try {
            SimpleDateFormat app = new SimpleDateFormat("d/M/yyyy H:m:s", Locale.US);
            app.setTimeZone(TimeZone.getTimeZone("GMT"));
            return serverTime().format(app.parse(sent));
        } catch (Exception e) {
            return sent;
        }
    }

    /** A topic as events carry it. */
    JsonObject topic(String id) {
        JsonObject topic = new JsonObject();
        topic.addProperty("id", id == null ? "1" : id);
        topic.addProperty("topic", "Topic " + topic.get("id").getAsString());
        topic.addProperty("image", "");
        topic.addProperty("color_code", "7800c2");
        topic.addProperty("unique_id", "topic-" + topic.get("id").getAsString());
        return topic;
    }

    JsonArray themes(String topicId) {
        JsonArray list = themes.get(topicId);
        if (list == null) {
            list = new JsonArray();
            for (int i = 1; i <= 3; i++) {
                JsonObject theme = new JsonObject();
                theme.addProperty("id", topicId + "0" + i);
                theme.addProperty("image", "");
                list.add(theme);
            }
            themes.put(topicId, list);
        }
        return list;
    }

    /** The place of that id, made when first named. */
    public JsonObject place(String id, String name) {
        JsonObject place = places.get(id);
        if (place == null) {
            place = new JsonObject();
            place.addProperty("id", id);
            place.addProperty("name", name == null ? id : name);
            place.addProperty("type", "BUSINESS_PLACE");
            place.addProperty("image", "");
            place.addProperty("google_id", id);
            place.addProperty("address", "");
            place.addProperty("lat", 0.0);
            place.addProperty("long", 0.0);
            place.add("conversation", new JsonArray());
            place.add("checked_in", new JsonObject());
            places.put(id, place);
        }
        return place;
    }

    /** A photo in the event's album, as add_event_image keeps one. */
    public JsonObject addPhoto(String eventId, String userId, String url) {
        JsonObject photo = new JsonObject();
        photo.addProperty("id", newId());
        photo.addProperty("event_id", eventId);
        photo.addProperty("image", url);
        photo.addProperty("media_type", "IMAGE");
        photo.addProperty("percentage_match", 0.5);
        photo.add("percentage_match_in_topic", topic(events.get(eventId).get("topic_id").getAsString()));
        photo.add("uploaded_by", store.users.get(userId));
        photos.put(photo.get("id").getAsString(), photo);
        return photo;
    }

    /** An event of that host, as create_event makes one; returns its id. Times as "yyyy-MM-dd HH:mm:ss" GMT. */
    public String addEvent(String hostId, String title, String startTime, String endTime) {
        StubServer.Request request = new StubServer.Request("POST", "/create_event", hostId);
        request.params.put("title", title);
        request.params.put("privacy", "ALL");
        request.params.put("topic_id", "1");
        request.params.put("start_time", startTime);
        request.params.put("end_time", endTime);
        request.params.put("location", "Shivaji Park");
        return createEvent(request).get("event_id").getAsString();
    }

    private JsonObject createEvent(StubServer.Request request) {
        if (request.userId == null) {
            return Store.fail("Not signed in");
        }
        String title = request.param("title");
        if (title == null || title.trim().isEmpty()) {
            return Store.fail("EMPTY_TITLE");
        }
        JsonObject event = new JsonObject();
        event.addProperty("id", newId());
        event.addProperty("unique_url", "event-" + event.get("id").getAsString());
        event.addProperty("host_id", request.userId);
        event.addProperty("place_id", String.valueOf(store.users.get(request.userId).get("location").getAsString()));
        event.add("rsvp", new JsonObject());
        event.add("invited", new JsonObject());
        event.add("followers", new JsonObject());
        fill(event, request);
        events.put(event.get("id").getAsString(), event);
        JsonObject body = Store.pass();
        body.addProperty("event_id", event.get("id").getAsString());
        return body;
    }

    private JsonObject editEvent(StubServer.Request request) {
        JsonObject event = events.get(request.param("event_id"));
        if (event == null || !isHost(event, request.userId)) {
            return Store.fail("NOT_ALLOWED");
        }
        fill(event, request);
        return Store.pass();
    }

    private void fill(JsonObject event, StubServer.Request request) {
        for (String field : new String[]{"privacy", "title", "description", "topic_id", "theme_id", "start_time",
                "end_time", "location", "latitude", "longitude", "image_url"}) {
            String value = request.param(field);
            if (value != null && field.endsWith("_time")) {
                value = toServerTime(value);
            }
            event.addProperty(field, value == null ? "" : value);
        }
        String image = event.get("image_url").getAsString();
        if (image.isEmpty() && !event.get("theme_id").getAsString().isEmpty()) {
            for (JsonElement theme : themes(event.get("topic_id").getAsString())) {
                if (theme.getAsJsonObject().get("id").getAsString().equals(event.get("theme_id").getAsString())) {
                    image = theme.getAsJsonObject().get("image").getAsString();
                }
            }
        }
        event.addProperty("image", image);
    }

    boolean isHost(JsonObject event, String userId) {
        return userId != null && userId.equals(event.get("host_id").getAsString());
    }

    /** An event as the given user sees it. */
    JsonObject view(JsonObject event, String userId) {
        JsonObject view = new JsonObject();
        for (String field : new String[]{"id", "title", "description", "location", "privacy", "start_time", "end_time",
                "theme_id", "unique_url", "image"}) {
            view.add(field, event.get(field));
        }
        view.addProperty("type", "NATIVE_EVENT");
        view.addProperty("distance", 0.0);
        view.addProperty("lat", parse(event.get("latitude").getAsString()));
        view.addProperty("long", parse(event.get("longitude").getAsString()));
        JsonObject rsvp = event.getAsJsonObject("rsvp");
        int attending = 0;
        for (String id : rsvp.keySet()) {
            if ("GOING".equals(rsvp.get(id).getAsString())) {
                attending++;
            }
        }
        view.addProperty("attending", attending);
        view.addProperty("comments", forEvent(comments, event.get("id").getAsString()).size());
        String status = userId != null && rsvp.has(userId) && !"INVITED".equals(rsvp.get(userId).getAsString())
                ? rsvp.get(userId).getAsString() : "PENDING";
        view.addProperty("rsvp_status", status);
        // The user takes part once every poll of the event's topic is answered.
        int left = FeedRoutes.unanswered(event.get("topic_id").getAsString(), userId);
        view.addProperty("need_to_answer", left);
        view.addProperty("percentage_match_in_topic", 0.5);
        view.addProperty("can_participate", left == 0);
        view.addProperty("is_expired", isExpired(event));
        view.addProperty("is_online", event.get("location").getAsString().isEmpty()
                && parse(event.get("latitude").getAsString()) == 0.0);
        view.addProperty("is_following", userId != null && event.getAsJsonObject("followers").has(userId));
        view.add("topic", topic(event.get("topic_id").getAsString()));
        view.add("created_by", store.users.get(event.get("host_id").getAsString()));
        return view;
    }

    boolean isExpired(JsonObject event) {
        try {
            Date end = serverTime().parse(event.get("end_time").getAsString());
            return end.before(new Date());
        } catch (Exception e) {
            return false;
        }
    }

    private static double parse(String number) {
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    private JsonObject rsvp(StubServer.Request request, String status) {
        JsonObject event = events.get(request.param("event_id"));
        if (event == null || request.userId == null) {
            return Store.fail("NOT_FOUND");
        }
        if (isExpired(event)) {
            return Store.fail("EVENT_EXPIRED");
        }
        event.getAsJsonObject("rsvp").addProperty(request.userId, status);
        return Store.pass();
    }

    private JsonObject follow(StubServer.Request request, boolean follow) {
        JsonObject event = events.get(request.param("event_id"));
        if (event == null || request.userId == null) {
            return Store.fail("NOT_FOUND");
        }
        if (follow) {
            event.getAsJsonObject("followers").addProperty(request.userId, true);
        } else {
            event.getAsJsonObject("followers").remove(request.userId);
        }
        return Store.pass();
    }

    private JsonObject users(StubServer.Request request, String status) {
        JsonObject event = events.get(request.param("event_id"));
        JsonArray users = new JsonArray();
        if (event != null) {
            JsonObject rsvp = event.getAsJsonObject("rsvp");
            for (String id : rsvp.keySet()) {
                if (status.equals(rsvp.get(id).getAsString())) {
                    JsonObject user = store.users.get(id).deepCopy();
                    user.addProperty("rsvp_status", rsvp.get(id).getAsString());
                    users.add(user);
                }
            }
        }
        return page(request, "users", users);
    }

    private JsonObject onComment(StubServer.Request request, String action) {
        JsonObject comment = comments.get(request.param("event_comment_id"));
        if (comment == null || request.userId == null) {
            return Store.fail("NOT_FOUND");
        }
        String author = comment.getAsJsonObject("user").get("id").getAsString();
        switch (action) {
            case "edit":
                if (!author.equals(request.userId) || request.param("comment") == null || request.param("comment").trim().isEmpty()) {
                    return Store.fail("NOT_ALLOWED");
                }
                comment.addProperty("comment", request.param("comment"));
                comment.addProperty("text", request.param("comment"));
                JsonObject edited = Store.pass();
                edited.add("comment", comment);
                return edited;
            case "delete":
                if (!author.equals(request.userId)) {
                    return Store.fail("NOT_ALLOWED");
                }
                comments.remove(request.param("event_comment_id"));
                break;
            default:
                boolean like = action.equals("like");
                if (comment.get("is_liked").getAsBoolean() != like) {
                    comment.addProperty("likes", comment.get("likes").getAsInt() + (like ? 1 : -1));
                    comment.addProperty("is_liked", like);
                }
        }
        return Store.pass();
    }

    public JsonArray forEvent(Map<String, JsonObject> items, String eventId) {
        JsonArray list = new JsonArray();
        for (JsonObject item : items.values()) {
            if (item.get("event_id").getAsString().equals(eventId)) {
                list.add(item);
            }
        }
        return list;
    }

    /** One page (of 10) of the list, under the given key. */
    JsonObject page(StubServer.Request request, String key, JsonArray all) {
        int page = request.param("page") == null ? 1 : Integer.parseInt(request.param("page"));
        List<JsonElement> items = new ArrayList<>();
        all.forEach(items::add);
        JsonArray slice = new JsonArray();
        for (int i = (page - 1) * 10; i < Math.min(items.size(), page * 10); i++) {
            slice.add(items.get(i));
        }
        JsonObject body = Store.pass();
        body.add(key, slice);
        body.addProperty("page", page);
        body.addProperty("items_per_page", 10);
        body.addProperty("has_next_page", items.size() > page * 10);
        return body;
    }
}
