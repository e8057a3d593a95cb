/*
 * The stand-in server's calls for sign-up and onboarding: the profile details a new user gives
 * (name and gender, city, photo, privacy), the interests and topics they pick, the onboarding
 * polls, college details and search, login problem reports, and the favourite post (MCP) with its
 * topics. Each answer is built from what the store and these calls hold.
 */
package com.fenroza.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class LoginRoutes {
    /** Colleges by id; suggested ones have status "SUGGESTED". */
    public final Map<String, JsonObject> colleges = new LinkedHashMap<>();
    /** Login problem reports and other feedback, as sent. */
    public final List<JsonObject> feedback = new ArrayList<>();
    /** Posts created during onboarding, as sent. */
    public final List<JsonObject> posts = new ArrayList<>();
    final Store store;
    private StubServer server;
    private int nextId = 100;
    /** Where the cities of the stand-in maps search lie. */
    static final Map<String, double[]> CITY_LOCATIONS = new LinkedHashMap<>();

    static {
        CITY_LOCATIONS.put("city-pune", new double[]{18.52, 73.86});
        CITY_LOCATIONS.put("city-puducherry", new double[]{11.94, 79.81});
        CITY_LOCATIONS.put("city-mumbai", new double[]{19.08, 72.88});
        CITY_LOCATIONS.put("city-delhi", new double[]{28.61, 77.21});
    }

    private LoginRoutes(Store store) {
        this.store = store;
        college("IIT Delhi", "New Delhi", "VERIFIED");
        college("Delhi University", "New Delhi", "VERIFIED");
        college("IIT Bombay", "Mumbai", "VERIFIED");
    }

    static LoginRoutes register(StubServer server) {
        LoginRoutes r = new LoginRoutes(server.store);
        r.server = server;
        Store store = server.store;
        server.route("POST", "/set_name_gender/", request -> {
            JsonObject user = r.user(request);
            if (user == null) {
                return Store.fail("Not signed in");
            }
            if (request.param("first_name") != null) {
                String first = request.param("first_name").trim();
                if (first.length() < 3) {
                    return Store.fail("NAME_TOO_SHORT");
                }
                user.addProperty("first_name", first);
                user.addProperty("last_name", request.param("last_name") == null ? "" : request.param("last_name"));
                String gender = request.param("gender");
                if (!"male".equals(gender) && !"female".equals(gender)) {
                    return Store.fail("NO_GENDER");
                }
                user.addProperty("gender", gender);
            }
            user.addProperty("allow_adult_content", "true".equals(request.param("allow_adult_content")));
            return Store.pass();
        });
        server.route("POST", "/update_user_city/", request -> {
            JsonObject user = r.user(request);
            if (user == null || request.param("city_place_id") == null || request.param("city_name") == null) {
                return Store.fail("NO_CITY");
            }
            JsonObject city = new JsonObject();
            city.addProperty("id", request.param("city_place_id"));
            city.addProperty("place_id", request.param("city_place_id"));
            city.addProperty("name", request.param("city_name"));
            user.add("city_place", city);
            user.addProperty("location", request.param("city_name"));
            JsonObject body = Store.pass();
            body.add("show_my_feed", store.configurations.get("show_my_feed"));
            return body;
        });
        server.route("POST", "/upload_profile_pic/", request -> {
            JsonObject user = r.user(request);
            String url = user == null ? null : server.saveUpload(request, "image");
            if (url == null) {
                return Store.fail("NO_IMAGE");
            }
            JsonArray pictures = user.has("profile_pictures") ? user.getAsJsonArray("profile_pictures") : new JsonArray();
            for (int i = 0; i < pictures.size(); i++) {
                pictures.get(i).getAsJsonObject().addProperty("is_default", false);
            }
            JsonObject picture = new JsonObject();
            picture.addProperty("id", r.newId());
            picture.addProperty("profile_picture", url);
            picture.addProperty("profile_picture_large", url);
            picture.addProperty("is_default", true);
            for (String source : new String[]{"is_facebook_dp", "is_insta_dp", "is_google_dp"}) {
                picture.addProperty(source, false);
            }
            pictures.add(picture);
            user.add("profile_pictures", pictures);
            user.addProperty("profile_picture", picture.get("profile_picture").getAsString());
            JsonObject body = Store.pass();
            body.add("profile_pictures", pictures);
            return body;
        });
        r.userField(server, "/set_profile_pic_private/", "privacy", "profile_pic_privacy");
        r.userField(server, "/set_private_mode/", "private_mode", "private_mode");
        r.userField(server, "/set_discover_settings/", "settings", "discover_settings");
        // The install referrer of a new user: the shared post and the user who shared it.
        server.route("POST", "/set_references/", request -> {
            JsonObject user = r.user(request);
            if (user == null) {
                return Store.fail("Not signed in");
            }
            user.addProperty("referred_from_post", request.param("post_id"));
            user.addProperty("referred_from_user", request.param("user_id"));
            return Store.pass();
        });
        server.route("GET", "/get_people_to_meet_options/", request -> {
            JsonObject body = Store.pass();
            body.add("people_to_meet", r.options(null));
            return body;
        });
        server.route("POST", "/set_people_to_meet_option/", request -> {
            JsonObject user = r.user(request);
            String options = request.param("options");
            if (user == null || options == null || options.isEmpty()) {
                return Store.fail("NO_OPTIONS");
            }
            user.addProperty("people_to_meet", options);
            return Store.pass();
        });
        server.route("GET", "/get_my_people_to_meet_options/", request -> {
            JsonObject user = r.user(request);
            JsonObject body = Store.pass();
            body.add("people_to_meet", r.options(user == null || !user.has("people_to_meet") ? ""
                    : user.get("people_to_meet").getAsString()));
            return body;
        });
        server.route("GET", "/number_of_topic_matching/", request -> {
            JsonObject user = r.user(request);
            JsonObject body = Store.pass();
            int followed = user != null && user.has("followed_topics") ? user.get("followed_topics").getAsString().split(",").length : 0;
            body.addProperty("total_matching", followed * 10);
            return body;
        });
        server.route("POST", "/process_feed_on_topics/", request -> {
            JsonObject user = r.user(request);
            String operations = request.param("topic_operations");
            if (user == null || operations == null) {
                return Store.fail("NO_TOPICS");
            }
            // The app sends the map as "{12=true, 14=false}"; the followed ones are kept.
            StringBuilder followed = new StringBuilder();
            for (String pair : operations.replaceAll("[{} ]", "").split(",")) {
                String[] kv = pair.split("=");
                if (kv.length == 2 && kv[1].equals("true")) {
                    followed.append(followed.length() > 0 ? "," : "").append(kv[0]);
                }
            }
            user.addProperty("followed_topics", followed.toString());
            return Store.pass();
        });
        // Following a topic one at a time, as the topics grid does; the answer counts the user's topics.
        for (String path : new String[]{"/follow_topic/", "/unfollow_topic/"}) {
            server.route("POST", path, request -> {
                JsonObject user = r.user(request);
                String topic = request.param("topic_id");
                if (user == null || topic == null) {
                    return Store.fail("NO_TOPIC");
                }
                List<String> followed = new ArrayList<>();
                for (String id : (user.has("followed_topics") ? user.get("followed_topics").getAsString() : "").split(",")) {
                    if (!id.isEmpty() && !id.equals(topic)) {
                        followed.add(id);
                    }
                }
                if (path.equals("/follow_topic/")) {
                    followed.add(topic);
                }
                user.addProperty("followed_topics", String.join(",", followed));
                user.addProperty("number_of_topics", followed.size());
                JsonObject body = Store.pass();
                body.addProperty("number_of_topics", followed.size());
                return body;
            });
        }
        // The onboarding polls: the server's polls the user has not answered, each row holding its poll.
        server.route("GET", "/initial_polls/", request -> {
            JsonArray rows = new JsonArray();
            for (int id = 1; FeedRoutes.POLLS.containsKey(String.valueOf(id)); id++) {
                if (!FeedRoutes.VOTES.containsKey(id + ":" + request.userId)) {
                    JsonObject row = new JsonObject();
                    row.add("poll", FeedRoutes.POLLS.get(String.valueOf(id)));
                    rows.add(row);
                }
            }
            JsonObject body = Store.pass();
            body.add("polls", rows);
            return body;
        });
        // The settings' dialogs: deactivation with its reason, the email, and birth date with gender.
        server.route("POST", "/deactivate_account/", request -> {
            JsonObject user = r.user(request);
            if (user == null || request.param("feedback") == null || request.param("feedback").trim().isEmpty()) {
                return Store.fail("NO_FEEDBACK");
            }
            user.addProperty("is_deactivated", true);
            user.addProperty("deactivation_feedback", request.param("feedback"));
            return Store.pass();
        });
        server.route("POST", "/update_email/", request -> {
            JsonObject user = r.user(request);
            String email = request.param("email");
            if (user == null || email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return Store.fail("INVALID_EMAIL");
            }
            user.addProperty("email", email);
            return Store.pass();
        });
        server.route("POST", "/set_dob_gender/", request -> {
            JsonObject user = r.user(request);
            if (user == null) {
                return Store.fail("Not signed in");
            }
            java.time.LocalDate born = java.time.LocalDate.of(Integer.parseInt(request.param("year")),
                    Integer.parseInt(request.param("month")) + 1, Integer.parseInt(request.param("day")));
            user.addProperty("dob", born.toString());
            user.addProperty("age", java.time.Period.between(born, java.time.LocalDate.now()).getYears());
            user.addProperty("is_dob_set", true);
            user.addProperty("gender", request.param("gender"));
            return Store.pass();
        });
        // Hometown, workplace (with the job) and college from the about-info screen; empty ones stay.
        server.route("POST", "/update_home_work_college/", request -> {
            JsonObject user = r.user(request);
            if (user == null) {
                return Store.fail("Not signed in");
            }
            for (String[] part : new String[][]{{"hometown", "hometown_place_id", "hometown_name"},
                    {"workplace", "workplace_id", "workplace_name"}, {"education", "college_id", "college_name"}}) {
                String name = request.param(part[2]);
                if (name != null && !name.isEmpty()) {
                    JsonObject place = new JsonObject();
                    place.addProperty("id", request.param(part[1]));
                    place.addProperty("name", name);
                    user.add(part[0], place);
                }
            }
            if (request.param("work_designation") != null && !request.param("work_designation").isEmpty()) {
                user.addProperty("designation", request.param("work_designation"));
            }
            return Store.pass();
        });
        server.route("POST", "/start_people_network_computation/", request ->
                r.user(request) == null ? Store.fail("Not signed in") : Store.pass());
        server.route("GET", "/get_user_college_info/", request -> {
            JsonObject user = r.user(request);
            JsonObject body = Store.pass();
            JsonObject college = user != null && user.has("college_id") ? r.colleges.get(user.get("college_id").getAsString()) : null;
            // A user with no college yet gets it empty, as the screen reads every field.
            body.add("college", college != null ? college : Store.object("{id: '', name: '', status: ''}"));
            for (String field : new String[]{"college_relation", "join_date", "end_date", "department"}) {
                body.addProperty(field, college != null ? user.get(field).getAsString() : "");
            }
            return body;
        });
        r.userField(server, "/set_seen_college_info/", null, "seen_college_info");
        server.route("POST", "/set_user_college/", request -> {
            JsonObject user = r.user(request);
            if (user == null || !r.colleges.containsKey(request.param("id"))) {
                return Store.fail("NO_COLLEGE");
            }
            user.addProperty("college_id", request.param("id"));
            for (String field : new String[]{"college_relation", "join_date", "end_date", "department"}) {
                user.addProperty(field, request.param(field) == null ? "" : request.param(field));
            }
            return Store.pass();
        });
        server.route("GET", "/search_college/", request -> {
            String q = request.param("q") == null ? "" : request.param("q").toLowerCase(Locale.ROOT);
            // Ten matches a page, pages counted from 1.
            int page = request.param("page") == null ? 1 : Integer.parseInt(request.param("page"));
            JsonArray results = new JsonArray();
            int match = 0;
            for (JsonObject college : r.colleges.values()) {
                if (college.get("name").getAsString().toLowerCase(Locale.ROOT).contains(q) && match++ / 10 == page - 1) {
                    results.add(college);
                }
            }
            JsonObject body = Store.pass();
            body.add("results", results);
            return body;
        });
        server.route("POST", "/suggest_college/", request -> {
            String name = request.param("name");
            if (name == null || name.trim().isEmpty() || request.param("city") == null || request.param("city").trim().isEmpty()) {
                return Store.fail("NAME_AND_CITY_NEEDED");
            }
            JsonObject body = Store.pass();
            body.add("college", r.college(name.trim(), request.param("city").trim(), "SUGGESTED"));
            return body;
        });
        server.route("POST", "/write_feedback/", request -> {
            if (request.param("feedback") == null || request.param("feedback").trim().isEmpty()) {
                return Store.fail("EMPTY_FEEDBACK");
            }
            JsonObject report = new JsonObject();
            for (String field : new String[]{"feedback", "device", "issue", "email", "error_log"}) {
                report.addProperty(field, request.param(field));
            }
            r.feedback.add(report);
            return Store.pass();
        });
        // The favourite's topics, and all topics (one page) with whether the user follows each.
        for (String path : new String[]{"/mcp_topics/", "/topics_all/"}) {
        server.route("GET", path, request -> {
            JsonArray topics = new JsonArray();
            String[] names = {"Movies", "Books", "Music", "Food", "Travel"};
            JsonObject user = r.user(request);
            List<String> followed = Arrays.asList((user != null && user.has("followed_topics") ? user.get("followed_topics").getAsString() : "").split(","));
            for (int i = 0; i < names.length; i++) {
                JsonObject topic = new JsonObject();
                topic.addProperty("id", String.valueOf(i + 1));
                topic.addProperty("topic", names[i]);
                topic.addProperty("image", "");
                topic.addProperty("color_code", "7800c2");
                topic.addProperty("unique_id", names[i].toLowerCase(Locale.ROOT));
                topic.addProperty("is_following", followed.contains(String.valueOf(i + 1)));
                topics.add(topic);
            }
            JsonObject body = Store.pass();
            body.add("topics", topics);
            return body;
        });
        }
        r.userField(server, "/set_analytics/", "status", "mcp_flow");
        // The favourite post of onboarding (create_post_reco) and of the older MCP screen
        // (mandatory_create_post), and its later edit from a notification.
        server.route("POST", "/create_post_reco/", request -> r.createPost(request));
        server.route("POST", "/mandatory_create_post/", request -> r.createPost(request));
        // A question or discussion of the ask and older create screens, of the type sent.
        server.route("POST", "/create_post/", request -> r.createPost(request));
        // A post by its id, or by the unique_url of a shared link.
        server.route("GET", "/get_single_post/", request -> {
            JsonObject post = r.post(request.param("post_id"));
            for (int i = 0; post == null && i < r.posts.size(); i++) {
                if (r.posts.get(i).get("unique_url").getAsString().equals(request.param("unique_url"))) {
                    post = r.posts.get(i);
                }
            }
            if (post == null) {
                return Store.fail("NOT_FOUND");
            }
            JsonObject body = Store.pass();
            // PostDetailActivity.bindPost reads the top-level "show_rate_us" flag.
            body.addProperty("show_rate_us", StoryRoutes.showRateUs(server.store.users.get(request.userId)));
            JsonArray list = new JsonArray();
            list.add(post);
            body.add("posts", list);
            return body;
        });
        server.route("POST", "/mandatory_edit_post/", request -> {
            JsonObject post = r.post(request.param("post_id"));
            String text = request.param("text");
            if (post == null || request.userId == null || !request.userId.equals(post.getAsJsonObject("created_by").get("id").getAsString())
                    || text == null || text.trim().isEmpty()) {
                return Store.fail("NOT_ALLOWED");
            }
            post.addProperty("text", text);
            return Store.pass();
        });
        // Predictions come only from four fixed cities whose names start with the input, ignoring
        // case, and an empty input gives none; the status is "OK" even when no city matches,
        // unlike the Places API, which searches its own place data and answers "ZERO_RESULTS" when
        // nothing matches.
        server.route("GET", "/maps/maps/api/place/autocomplete/json", request -> {
            String input = request.param("input") == null ? "" : request.param("input").toLowerCase(Locale.ROOT);
            JsonArray predictions = new JsonArray();
            for (String[] city : new String[][]{{"city-pune", "Pune", "Maharashtra, India"},
                    {"city-puducherry", "Puducherry", "India"}, {"city-mumbai", "Mumbai", "Maharashtra, India"},
                    {"city-delhi", "New Delhi", "Delhi, India"}}) {
                if (!input.isEmpty() && city[1].toLowerCase(Locale.ROOT).startsWith(input)) {
                    JsonObject prediction = new JsonObject();
                    prediction.addProperty("place_id", city[0]);
                    prediction.addProperty("id", city[0]);
                    prediction.addProperty("reference", city[0]);
                    prediction.addProperty("description", city[1] + ", " + city[2]);
                    JsonObject formatting = new JsonObject();
                    formatting.addProperty("main_text", city[1]);
                    formatting.addProperty("secondary_text", city[2]);
                    prediction.add("structured_formatting", formatting);
                    predictions.add(prediction);
                }
            }
            JsonObject body = new JsonObject();
            body.addProperty("status", "OK");
            body.add("predictions", predictions);
            return body;
        });
        // The same two places come back for any location, at 0.001 and 0.002 degrees of latitude
        // north of it, each with a types list holding only the sent types value or
        // "establishment"; radius and keyword are not read, and a missing location is taken as
        // 0,0. The Places API instead searches real places around the point, needs a location, and
        // answers "ZERO_RESULTS" when none are found, where this always answers "OK".
        server.route("GET", "/maps/maps/api/place/nearbysearch/json", request -> {
            // The places around the asked location, nearest first: two cafes a little north of it.
            String[] at = request.param("location") == null ? new String[]{"0", "0"} : request.param("location").split(",");
            double lat = Double.parseDouble(at[0]);
            double lng = Double.parseDouble(at[1]);
            JsonArray results = new JsonArray();
            String[] names = {"Blue Tokai", "Third Wave"};
            for (int i = 0; i < names.length; i++) {
                JsonObject place = new JsonObject();
                place.addProperty("place_id", "near-" + i);
                place.addProperty("name", names[i]);
                place.addProperty("vicinity", (i + 1) * 100 + " m from the pin");
                place.addProperty("icon", "");
                JsonArray types = new JsonArray();
                types.add(request.param("types") == null ? "establishment" : request.param("types"));
                place.add("types", types);
                JsonObject location = new JsonObject();
                location.addProperty("lat", lat + (i + 1) * 0.001);
                location.addProperty("lng", lng);
                JsonObject geometry = new JsonObject();
                geometry.add("location", location);
                place.add("geometry", geometry);
                results.add(place);
            }
            JsonObject body = new JsonObject();
            body.addProperty("status", "OK");
            body.add("results", results);
            return body;
        });
        // Only the reference param is read, and only the four cities of CITY_LOCATIONS are known;
        // place_id, which the Places API also accepts for a details request, is ignored. An
        // unknown reference still gets a result at 0,0 beside its "NOT_FOUND" status. The name is
        // the reference with "city-" removed, so "city-pune" gives the lower-case name "pune" and
        // the address "pune, India", not the place's own name and address as the Places API gives
        // them.
        server.route("GET", "/maps/maps/api/place/details/json", request -> {
            double[] at = CITY_LOCATIONS.getOrDefault(request.param("reference"), new double[]{0, 0});
            JsonObject location = new JsonObject();
            location.addProperty("lat", at[0]);
            location.addProperty("lng", at[1]);
            JsonObject geometry = new JsonObject();
            geometry.add("location", location);
            JsonObject result = new JsonObject();
            result.add("geometry", geometry);
            String name = request.param("reference") == null ? "" : request.param("reference").replace("city-", "");
            result.addProperty("name", name);
            result.addProperty("formatted_address", name + ", India");
            JsonObject body = new JsonObject();
            body.addProperty("status", CITY_LOCATIONS.containsKey(request.param("reference")) ? "OK" : "NOT_FOUND");
            body.add("result", result);
            return body;
        });
        return r;
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    public JsonObject post(String id) {
        for (JsonObject post : posts) {
            if (post.get("id").getAsString().equals(id)) {
                return post;
            }
        }
        return null;
    }

    /** A favourite post of that user, as onboarding makes one; returns its id. */
    public String addPost(String userId, String topicId, String previewText, String source) {
        StubServer.Request request = new StubServer.Request("POST", "/create_post_reco", userId);
        request.params.put("topic_id", topicId);
        request.params.put("title", "Movies");
        request.params.put("preview_text", previewText);
        request.params.put("source", source);
        request.params.put("text", "");
        return createPost(request).get("post_id").getAsString();
    }

    /**
     * A post of the signed-in user, built as the feed's posts are, with the fields the call sent:
     * its type (a recommendation when none is sent), the preview of the picked result, its photo,
     * topic and the people it is for.
     */
    JsonObject createPost(StubServer.Request request) {
        JsonObject user = user(request);
        if (user == null || request.param("topic_id") == null) {
            return Store.fail("NO_TOPIC");
        }
        JsonObject post = FeedRoutes.newPost(server, request.userId, request.param("post_type") == null ? "RECOMMEND" : request.param("post_type"),
                request.param("title") == null ? "" : request.param("title"), request.param("text") == null ? "" : request.param("text"));
        for (String field : new String[]{"preview_link", "preview_image", "preview_text", "source",
                "source_id", "image_url", "entry_point"}) {
            post.addProperty(field, request.param(field) == null ? "" : request.param(field));
        }
        post.addProperty("image", post.get("image_url").getAsString());
        post.addProperty("preview_title", post.get("preview_text").getAsString());
        post.addProperty("preview_source", post.get("source").getAsString());
        post.addProperty("is_video", post.get("preview_link").getAsString().contains("youtube"));
        if (request.param("gender_privacy") != null) {
            post.addProperty("gender_privacy", request.param("gender_privacy"));
        }
        // The topic of the option with its id, or the id under the sent title.
        JsonArray option = options(request.param("topic_id"));
        if (option.size() > 0) {
            post.add("topic", option.get(0).getAsJsonObject().getAsJsonArray("topics").get(0).deepCopy());
        } else {
            post.getAsJsonObject("topic").addProperty("id", request.param("topic_id"));
            post.getAsJsonObject("topic").addProperty("topic", post.get("title").getAsString());
        }
        String people = request.param("people_to_meet_ids");
        post.add("people_to_meet", options(people == null || people.isEmpty() ? request.param("topic_id") : people));
        posts.add(post);
        JsonObject body = Store.pass();
        body.addProperty("post_id", post.get("id").getAsString());
        return body;
    }

    JsonObject user(StubServer.Request request) {
        return request.userId == null ? null : store.users.get(request.userId);
    }

    JsonObject college(String name, String city, String status) {
        JsonObject college = new JsonObject();
        college.addProperty("id", newId());
        college.addProperty("name", name);
        college.addProperty("city", city);
        college.addProperty("status", status);
        colleges.put(college.get("id").getAsString(), college);
        return college;
    }

    /** The interests one can pick, as {id, name, type}; with chosenIds ("1,4,..."), only those. */
    JsonArray options(String chosenIds) {
        String[][] all = {{"4", "Food", "TOP"}, {"13", "Dance", "TOP"}, {"17", "Movies", "TOP"}, {"22", "Books", "TOP"},
                {"27", "TV Shows", "TOP"}, {"86", "Music", "TOP"}, {"88", "Travel", "TOP"}, {"80", "Fitness", "OTHER"}};
        JsonArray list = new JsonArray();
        for (String[] option : all) {
            if (chosenIds == null || ("," + chosenIds + ",").contains("," + option[0] + ",")) {
                JsonObject item = new JsonObject();
                item.addProperty("id", option[0]);
                item.addProperty("name", option[1]);
                item.addProperty("type", option[2]);
                item.addProperty("is_following", chosenIds != null);
                item.addProperty("is_gif_enabled", option[1].equals("Dance"));
                item.addProperty("is_parent_pref", false);
                // The tab's header image, on the file host.
                item.addProperty("tab_image", System.getProperty("fenroza.cdn.url") + "/tab_images/" + option[0] + ".png");
                // The topic posts for this option go under, as the create-post screen reads it.
                JsonObject topic = Store.object("{image: '', color_code: '7800c2'}");
                topic.addProperty("id", option[0]);
                topic.addProperty("topic", option[1]);
                topic.addProperty("unique_id", option[1].replace(' ', '_'));
                JsonArray topics = new JsonArray();
                topics.add(topic);
                item.add("topics", topics);
                list.add(item);
            }
        }
        return list;
    }

    /** A POST that stores one form field (or true, with no param) on the signed-in user. */
    private void userField(StubServer server, String path, String param, String field) {
        server.route("POST", path, request -> {
            JsonObject user = user(request);
            if (user == null) {
                return Store.fail("Not signed in");
            }
            if (param == null) {
                user.addProperty(field, true);
            } else {
                user.addProperty(field, request.param(param));
            }
            return Store.pass();
        });
    }
}
