/*
 * The stand-in server's calls for people and accounts: discovering people (with the hometown,
 * workplace and college filters), friend (chat) requests with the daily limit, the coin price and the
 * verified-only rule and the receiver's request cap, profiles, following, blocking and reporting, notify-me lists, profile
 * pictures, status, credits, the referral offer, purchase verification (remove ads, gold, roses)
 * and the re-engagement reminder. Each answer is built from what the store and these calls hold.
 */
package com.fenroza.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PeopleRoutes {
    /** Friend requests a user may send in a day. */
    public int dailyRequestLimit = 10;
    /** The coins a friend request sent for coins costs (the app says "5 coins"). */
    public int requestPrice = 5;
    /** Chat status between two users, keyed "from>to": REQUESTED or APPROVED. */
    public final Map<String, String> chats = new HashMap<>();
    /** When each "from>to" chat request was made, as the requests list shows it. */
    public final Map<String, String> requestedAt = new HashMap<>();
    /** Who follows whom: user id to the ids they follow. */
    public final Map<String, Set<String>> following = new java.util.LinkedHashMap<>();
    /** Whose posts a user is notified of. */
    public final Map<String, Set<String>> notifyLists = new HashMap<>();
    /** Blocked pairs, "blocker>blocked". */
    public final Set<String> blocks = new LinkedHashSet<>();
    /** Reports of users, as sent. */
    public final List<JsonObject> reports = new ArrayList<>();
    /** The referral offer the server runs. */
    public final JsonObject offer = Store.object("{offer_status: 'ACTIVE', offer_type: 'REFERRAL_100',"
            + " offer_text: 'Invite 5 friends, get 100', offer_details_message: 'Each friend who joins counts',"
            + " reward_message: 'You won 100', expiry_date: 'Ends 31 Jan', offer_unlock_threshold: 5, amount: 100,"
            + " reward_money: '100', offer_terms: 'https://app.example/terms', total_redeemed_users: 0}");
    /** Purchases the store (Play) vouches for: order id to product id. */
    public final Map<String, String> playOrders = new HashMap<>();
    /** The reminder shown to a user who left at a given screen. */
    public final Map<String, JsonObject> dropReminders = new HashMap<>();
    final Store store;

    private PeopleRoutes(Store store) {
        this.store = store;
    }

    private static Set<String> set(Map<String, Set<String>> map, String key) {
        Set<String> s = map.get(key);
        if (s == null) {
            s = new LinkedHashSet<>();
            map.put(key, s);
        }
        return s;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The name of a user's hometown, workplace or education ({name: ...}), or "". */
    private static String name(JsonObject user, String key) {
        JsonElement e = user.get(key);
        return e != null && e.isJsonObject() ? str(e.getAsJsonObject(), "name") : "";
    }

    private static int intParam(StubServer.Request request, String name, int fallback) {
        try {
            return Integer.parseInt(request.param(name));
        } catch (Exception e) {
            return fallback;
        }
    }

    /** A page of users (10 a page, from 1) with the page number, as the lists read it. */
    static JsonObject page(List<JsonObject> users, int page) {
        JsonObject body = Store.pass();
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * 10; i >= 0 && i < users.size() && i < page * 10; i++) {
            items.add(FeedRoutes.creator(users.get(i)));
        }
        body.add("users", items);
        body.addProperty("page", page);
        return body;
    }

    private List<JsonObject> others(String me) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject user : store.users.values()) {
            if (!str(user, "id").equals(me) && !blocks.contains(str(user, "id") + ">" + me)) {
                list.add(user);
            }
        }
        return list;
    }

    private List<JsonObject> users(Set<String> ids) {
        List<JsonObject> list = new ArrayList<>();
        for (String id : ids) {
            if (store.users.containsKey(id)) {
                list.add(store.users.get(id));
            }
        }
        return list;
    }

    /** The user's friends: those a chat with them was approved with, either way. */
    private Set<String> friends(String who) {
        Set<String> friends = new LinkedHashSet<>();
        for (Map.Entry<String, String> e : chats.entrySet()) {
            String[] pair = e.getKey().split(">");
            if ("APPROVED".equals(e.getValue()) && (pair[0].equals(who) || pair[1].equals(who))) {
                friends.add(pair[0].equals(who) ? pair[1] : pair[0]);
            }
        }
        return friends;
    }

    /** A user's followers (favourites): each user following them or holding them on a notify list (the profile's Follow). */
    private Set<String> followers(String id) {
        Set<String> followers = new LinkedHashSet<>();
        for (Map<String, Set<String>> lists : List.of(following, notifyLists)) {
            for (Map.Entry<String, Set<String>> list : lists.entrySet()) {
                if (list.getValue().contains(id)) {
                    followers.add(list.getKey());
                }
            }
        }
        return followers;
    }

    /**
     * What the viewer and the requested user both hold under the key: a list of likes ({name})
     * or a comma-separated list of ids.
     */
    private JsonArray common(StubServer.Request request, String key) {
        JsonArray both = new JsonArray();
        JsonObject me = store.users.get(request.userId);
        JsonObject other = store.users.get(request.param("user_id"));
        if (me == null || other == null || !me.has(key) || !other.has(key)) {
            return both;
        }
        if (me.get(key).isJsonArray()) {
            for (JsonElement item : other.getAsJsonArray(key)) {
                for (JsonElement mine : me.getAsJsonArray(key)) {
                    if (str(mine.getAsJsonObject(), "name").equals(str(item.getAsJsonObject(), "name"))) {
                        both.add(item);
                    }
                }
            }
            return both;
        }
        Set<String> mine = new LinkedHashSet<>(java.util.Arrays.asList(str(me, key).split(",")));
        for (String id : str(other, key).split(",")) {
            if (!id.isEmpty() && mine.contains(id)) {
                both.add(id);
            }
        }
        return both;
    }

    private JsonObject withFollowers(JsonObject user) {
        JsonObject copy = user.deepCopy();
        int followers = 0;
        for (Set<String> f : following.values()) {
            followers += f.contains(str(user, "id")) ? 1 : 0;
        }
        copy.addProperty("followers", followers);
        return copy;
    }

    private JsonObject pictures(JsonObject user) {
        JsonObject body = Store.pass();
        body.add("profile_pictures", user.has("profile_pictures") ? user.get("profile_pictures") : new JsonArray());
        return body;
    }

    /** Whether the store vouches for the order and the purchase data names that order and product. */
    private boolean verified(StubServer.Request request) {
        String order = request.param("order_id");
        String product = request.param("product_id");
        try {
            JsonObject data = JsonParser.parseString(request.param("purchase_info")).getAsJsonObject();
            return product != null && product.equals(playOrders.get(order))
                    && order.equals(str(data, "orderId")) && product.equals(str(data, "productId"));
        } catch (Exception e) {
            return false;
        }
    }

    static PeopleRoutes register(StubServer server) {
        PeopleRoutes r = new PeopleRoutes(server.store);
        Store store = server.store;
        server.route("GET", "/get_people_discovery/", request -> page(r.others(request.userId), intParam(request, "page", 1)));
        server.route("GET", "/get_people_discovery_filter/", request -> {
            JsonObject me = store.users.get(request.userId);
            List<JsonObject> matches = new ArrayList<>();
            for (JsonObject user : r.others(request.userId)) {
                boolean hometown = "true".equals(request.param("from_hometown")) && !name(me, "hometown").isEmpty()
                        && name(me, "hometown").equals(name(user, "hometown"));
                boolean workplace = "true".equals(request.param("from_workplace")) && !name(me, "workplace").isEmpty()
                        && name(me, "workplace").equals(name(user, "workplace"));
                boolean college = "true".equals(request.param("from_college")) && !name(me, "education").isEmpty()
                        && name(me, "education").equals(name(user, "education"));
                if (hometown || workplace || college) {
                    matches.add(user);
                }
            }
            return page(matches, intParam(request, "page", 1));
        });
        server.route("POST", "/adda_request_chat/", request -> {
            JsonObject me = store.users.get(request.userId);
            JsonObject to = store.users.get(request.param("user_id"));
            if (me == null || to == null) {
                return Store.fail("NOT_FOUND");
            }
            String mine = r.chats.get(request.userId + ">" + str(to, "id"));
            if (mine != null) {
                JsonObject body = Store.fail("ALREADY_REQUSTED");
                body.addProperty("request_status", mine);
                return body;
            }
            int sent = 0;
            for (String key : r.chats.keySet()) {
                if (key.startsWith(request.userId + ">")) {
                    sent++;
                }
            }
            if (sent >= r.dailyRequestLimit) {
                return Store.fail("DAILY_REQUEST_LIMIT_EXCEEDED");
            }
            if (to.has("accept_verified_only") && to.get("accept_verified_only").getAsBoolean()
                    && !me.get("is_verified").getAsBoolean()) {
                return Store.fail("VERIFY_ACCOUNT");
            }
            int received = 0;
            for (String key : r.chats.keySet()) {
                if (key.endsWith(">" + str(to, "id"))) {
                    received++;
                }
            }
            if (to.has("max_chat_requests") && received >= to.get("max_chat_requests").getAsInt()) {
                return Store.fail("USER_PRIVACY_RESTRICTED");
            }
            // A request paid in coins costs the price, unless a watched video pays for it.
            int price = "true".equals(request.param("from_adda_cash")) && !"true".equals(request.param("force_request")) ? r.requestPrice : 0;
            int coins = me.get("current_adda_cash").getAsInt();
            if (coins < price) {
                return Store.fail("NO_ADDA_CASH");
            }
            me.addProperty("current_adda_cash", coins - price);
            String back = r.chats.get(str(to, "id") + ">" + request.userId);
            String status = back != null ? "APPROVED" : "REQUESTED";
            r.chats.put(request.userId + ">" + str(to, "id"), status);
            r.requestedAt.put(request.userId + ">" + str(to, "id"), server.events.now());
            JsonObject body = Store.pass();
            body.addProperty("chat_status", status);
            return body;
        });
        server.route("GET", "/get_friend_request_status/", request -> {
            String status = r.chats.get(request.userId + ">" + request.param("user_id"));
            JsonObject body = Store.pass();
            body.addProperty("chat_status", status == null ? "BLANK" : status);
            JsonObject to = store.users.get(request.param("user_id"));
            body.addProperty("allow_anyone_to_message", to != null && to.get("allow_anyone_to_message").getAsBoolean());
            return body;
        });
        server.route("GET", "/user_details/", request -> {
            JsonObject user = store.users.get(request.param("user_id"));
            if (user == null) {
                return Store.fail("NOT_FOUND");
            }
            JsonObject copy = user.deepCopy();
            if (!copy.has("status")) {
                copy.addProperty("status", "");
            }
            for (String key : new String[]{"hometown", "workplace", "education"}) {
                if (!copy.has(key)) {
                    copy.add(key, new JsonObject());
                }
            }
            if (!copy.has("designation")) {
                copy.addProperty("designation", "");
            }
            if (!copy.has("is_profile_pic_private")) {
                copy.addProperty("is_profile_pic_private", "PRIVATE".equals(str(user, "profile_pic_privacy")));
            }
            String id = str(user, "id");
            copy.addProperty("is_following", set(r.following, request.userId == null ? "" : request.userId).contains(id));
            copy.addProperty("is_blocked", r.blocks.contains(request.userId + ">" + id));
            copy.addProperty("blocked_by", r.blocks.contains(request.userId + ">" + id) ? request.userId : r.blocks.contains(id + ">" + request.userId) ? id : "");
            copy.addProperty("notify_me", set(r.notifyLists, request.userId == null ? "" : request.userId).contains(id));
            String chat = r.chats.get(request.userId + ">" + id);
            copy.addProperty("chat_status", chat == null ? "BLANK" : chat);
            copy.addProperty("num_followers", 0);
            for (Set<String> f : r.following.values()) {
                if (f.contains(id)) {
                    copy.addProperty("num_followers", copy.get("num_followers").getAsInt() + 1);
                }
            }
            // The profile's counts as the profile screens read them, from what the server holds.
            copy.addProperty("number_of_followers", copy.get("num_followers").getAsInt());
            copy.addProperty("number_of_following", set(r.following, id).size());
            Set<String> favourites = r.followers(id);
            copy.addProperty("total_favourites_count", favourites.size());
            copy.addProperty("total_favourites", String.valueOf(favourites.size()));
            copy.addProperty("num_friends", r.friends(id).size());
            List<JsonObject> posts = new ArrayList<>();
            for (JsonObject post : server.login.posts) {
                if (str(post.getAsJsonObject("created_by"), "id").equals(id)) {
                    posts.add(post);
                }
            }
            copy.addProperty("num_posts", posts.size());
            copy.addProperty("percentage_match", FeedRoutes.match(request.userId, id, null));
            for (String key : new String[]{"total_likes", "total_likes_count", "total_thanks", "views_count"}) {
                if (!copy.has(key)) {
                    copy.addProperty(key, 0);
                }
            }
            if (!copy.has("nick_name")) {
                copy.addProperty("nick_name", "");
            }
            for (String key : new String[]{"hometown", "workplace", "education"}) {
                if (!copy.has(key)) {
                    copy.add(key, new JsonObject());
                }
            }
            JsonObject body = Store.pass();
            JsonArray users = new JsonArray();
            users.add(copy);
            body.add("users", users);
            body.add("user", copy);
            JsonArray postList = new JsonArray();
            posts.forEach(postList::add);
            body.add("posts", postList);
            return body;
        });
        // What the viewer and another user have in common: that user's hometown, workplace and
        // college (the app compares them with the viewer's own), the likes, people-to-meet
        // options and topics both hold, and the user's activity.
        server.route("GET", "/get_common_things/", request -> {
            JsonObject user = store.users.get(request.param("user_id"));
            if (user == null) {
                return Store.fail("NOT_FOUND");
            }
            JsonObject body = Store.pass();
            JsonArray users = new JsonArray();
            users.add(FeedRoutes.creator(user));
            body.add("users", users);
            return body;
        });
        server.route("GET", "/get_common_user_likes/", request -> {
            JsonObject body = Store.pass();
            body.add("likes", r.common(request, "likes"));
            return body;
        });
        server.route("GET", "/get_common_people_to_meet_options/", request -> {
            Set<String> ids = new LinkedHashSet<>();
            r.common(request, "people_to_meet").forEach(id -> ids.add(id.getAsString()));
            JsonObject body = Store.pass();
            body.add("people_to_meet", server.login.options(String.join(",", ids)));
            return body;
        });
        server.route("GET", "/get_topic_match/", request -> {
            JsonArray topics = new JsonArray();
            String only = "None".equals(request.param("topic_id")) ? null : request.param("topic_id");
            for (JsonElement id : r.common(request, "followed_topics")) {
                if (only == null || only.equals(id.getAsString())) {
                    JsonObject topic = server.events.topic(id.getAsString());
                    topic.addProperty("percentage_match", FeedRoutes.match(request.userId, request.param("user_id"), id.getAsString()));
                    topics.add(topic);
                }
            }
            JsonObject body = Store.pass();
            body.add("topics", topics);
            // The match with that user as the feed cards read it: shared topics, people to meet,
            // friendship and notify-me.
            body.addProperty("percentage_match", FeedRoutes.match(request.userId, request.param("user_id"), null));
            body.addProperty("num_common_pref", r.common(request, "people_to_meet").size());
            body.addProperty("is_fenroza_friend", r.friends(request.userId).contains(request.param("user_id")));
            body.addProperty("notify_me", set(r.notifyLists, request.userId).contains(request.param("user_id")));
            return body;
        });
        server.route("GET", "/get_common_user_activities/", request -> {
            JsonObject body = Store.pass();
            body.add("activities", new JsonArray());
            body.addProperty("page", intParam(request, "page", 1));
            return body;
        });
        server.route("POST", "/cancel_chat_request/", request ->
                r.chats.remove(request.userId + ">" + request.param("user_id")) != null ? Store.pass() : Store.fail("NO_REQUEST"));
        server.route("GET", "/get_one_friend_suggestion/", request -> {
            for (JsonObject user : r.others(request.userId)) {
                if (!r.chats.containsKey(request.userId + ">" + str(user, "id"))) {
                    JsonObject body = Store.pass();
                    body.add("suggested_user", user);
                    return body;
                }
            }
            return Store.fail("NO_SUGGESTION");
        });
        server.route("POST", "/follow_user/", request -> {
            if (set(r.following, request.userId).add(request.param("requestee"))) {
                server.stories.notify(server, request.param("requestee"), "FOLLOW", request.userId, "started following you", null, null);
            }
            return Store.pass();
        });
        server.route("POST", "/unfollow_user/", request -> {
            set(r.following, request.userId).remove(request.param("other_user"));
            return Store.pass();
        });
        // People to follow: those I do not follow yet, each with their follower count; and a
        // search by username.
        server.route("GET", "/get_users_to_follow/", request -> {
            JsonArray users = new JsonArray();
            for (JsonObject user : r.others(request.userId)) {
                if (!set(r.following, request.userId).contains(str(user, "id"))) {
                    users.add(r.withFollowers(user));
                }
            }
            JsonObject body = Store.pass();
            body.add("users", users);
            return body;
        });
        server.route("GET", "/search_by_username/", request -> {
            String q = request.param("user_name") == null ? "" : request.param("user_name").toLowerCase(java.util.Locale.ROOT);
            JsonArray users = new JsonArray();
            for (JsonObject user : r.others(request.userId)) {
                if (!q.isEmpty() && str(user, "username").toLowerCase(java.util.Locale.ROOT).contains(q)) {
                    users.add(r.withFollowers(user));
                }
            }
            JsonObject body = Store.pass();
            body.add("users", users);
            return body;
        });
        server.route("GET", "/get_following_users/", request ->
                page(r.users(set(r.following, request.param("user_id"))), intParam(request, "page", 1)));
        server.route("GET", "/get_user_followers/", request ->
                page(r.users(r.followers(request.param("user_id"))), intParam(request, "page", 1)));
        server.route("GET", "/get_user_friends/", request -> {
            String who = request.param("user_id") != null ? request.param("user_id") : request.userId;
            return page(r.users(r.friends(who)), intParam(request, "page", 1));
        });
        server.route("POST", "/block_chat/", request -> {
            r.blocks.add(request.userId + ">" + request.param("user_id"));
            return Store.pass();
        });
        server.route("POST", "/unblock_chat/", request ->
                r.blocks.remove(request.userId + ">" + request.param("user_id")) ? Store.pass() : Store.fail("NOT_BLOCKED"));
        server.route("POST", "/report_user/", request -> {
            if (!store.users.containsKey(request.param("user_id"))) {
                return Store.fail("NOT_FOUND");
            }
            JsonObject report = new JsonObject();
            report.addProperty("reporter", request.userId);
            report.addProperty("user_id", request.param("user_id"));
            report.addProperty("issue_text", request.param("issue_text"));
            r.reports.add(report);
            return Store.pass();
        });
        server.route("POST", "/add_to_notify_list/", request -> {
            set(r.notifyLists, request.userId).add(request.param("user_id"));
            return Store.pass();
        });
        server.route("POST", "/remove_from_notify_list/", request -> {
            set(r.notifyLists, request.userId).remove(request.param("user_id"));
            return Store.pass();
        });
        // Asking someone for a post: they are notified, and the notification opens the post composer.
        server.route("POST", "/request_to_post/", request -> {
            if (!server.store.users.containsKey(request.param("user_id"))) {
                return Store.fail("NO_USER");
            }
            server.stories.notify(server, request.param("user_id"), "REQUEST_TO_POST", request.userId, "asked you to post", null, null);
            return Store.pass();
        });
        server.route("GET", "/get_profile_pictures/", request -> {
            JsonObject user = store.users.get(request.param("user_id"));
            return user == null ? Store.fail("NOT_FOUND") : r.pictures(user);
        });
        server.route("POST", "/set_default_profile_pic/", request -> {
            JsonObject user = store.users.get(request.userId);
            JsonArray pics = user.has("profile_pictures") ? user.getAsJsonArray("profile_pictures") : new JsonArray();
            boolean found = false;
            for (JsonElement e : pics) {
                boolean isIt = str(e.getAsJsonObject(), "id").equals(request.param("profile_pic_id"));
                e.getAsJsonObject().addProperty("is_default", isIt);
                if (isIt) {
                    found = true;
                    user.addProperty("profile_picture", str(e.getAsJsonObject(), "profile_picture_large"));
                }
            }
            return found ? r.pictures(user) : Store.fail("NOT_FOUND");
        });
        server.route("POST", "/remove_profile_pic/", request -> {
            JsonObject user = store.users.get(request.userId);
            JsonArray pics = user.has("profile_pictures") ? user.getAsJsonArray("profile_pictures") : new JsonArray();
            if (pics.size() <= 1) {
                return Store.fail("LAST_PICTURE");
            }
            for (int i = 0; i < pics.size(); i++) {
                if (str(pics.get(i).getAsJsonObject(), "id").equals(request.param("profile_pic_id"))) {
                    pics.remove(i);
                    return r.pictures(user);
                }
            }
            return Store.fail("NOT_FOUND");
        });
        server.route("POST", "/update_user_status/", request -> {
            String status = request.param("status") == null ? "" : request.param("status").trim();
            if (status.isEmpty()) {
                return Store.fail("EMPTY_STATUS");
            }
            store.users.get(request.userId).addProperty("status", status);
            return Store.pass();
        });
        server.route("GET", "/get_user_credits/", request -> {
            JsonObject user = store.users.get(request.userId);
            JsonObject body = Store.pass();
            body.add("credits", user.get("credits"));
            body.add("remaining_credits", user.get("remaining_credits"));
            return body;
        });
        server.route("GET", "/get_referral_offer_details/", request -> {
            JsonObject user = store.users.get(request.userId);
            JsonObject body = r.offer.deepCopy();
            body.addProperty("status", "PASS");
            int referred = 0;
            for (JsonObject other : store.users.values()) {
                if (str(other, "referred_by").equals(request.userId)) {
                    referred++;
                }
            }
            body.addProperty("num_referrals", referred);
            body.addProperty("paytm_phone_number", str(user, "paytm_number"));
            body.addProperty("offer_transaction_status", user.has("redeemed_offer") ? "REDEEMED" : "NONE");
            body.add("redeemed_users", new JsonArray());
            return body;
        });
        server.route("POST", "/update_paytm_number/", request -> {
            String number = request.param("phone_number") == null ? "" : request.param("phone_number");
            if (!number.matches("\\d{10}")) {
                return Store.fail("INVALID_NUMBER");
            }
            store.users.get(request.userId).addProperty("paytm_number", number);
            return Store.pass();
        });
        server.route("POST", "/redeem_paytm_cashback/", request -> {
            JsonObject user = store.users.get(request.userId);
            if (str(user, "paytm_number").isEmpty()) {
                return Store.fail("NO_PAYTM_NUMBER");
            }
            int referred = 0;
            for (JsonObject other : store.users.values()) {
                if (str(other, "referred_by").equals(request.userId)) {
                    referred++;
                }
            }
            if (referred < r.offer.get("offer_unlock_threshold").getAsInt()) {
                return Store.fail("OFFER_LOCKED");
            }
            user.addProperty("redeemed_offer", request.param("offer_type"));
            return Store.pass();
        });
        server.route("POST", "/subscribe_remove_ads/", request -> r.verified(request) ? Store.pass() : Store.fail("INVALID_PURCHASE"));
        server.route("POST", "/subscribe_adda_gold/", request -> {
            if (!r.verified(request)) {
                return Store.fail("INVALID_PURCHASE");
            }
            JsonObject user = store.users.get(request.userId);
            user.addProperty("is_gold_member", true);
            user.addProperty("num_roses", 10);
            JsonObject body = Store.pass();
            body.addProperty("num_roses", 10);
            return body;
        });
        server.route("POST", "/unsubscribe_adda_gold/", request -> {
            store.users.get(request.userId).addProperty("is_gold_member", false);
            return Store.pass();
        });
        server.route("POST", "/buy_roses/", request -> {
            if (!r.verified(request)) {
                return Store.fail("INVALID_PURCHASE");
            }
            JsonObject user = store.users.get(request.userId);
            int roses = (user.has("num_roses") ? user.get("num_roses").getAsInt() : 0) + intParam(request, "num_roses", 0);
            user.addProperty("num_roses", roses);
            JsonObject body = Store.pass();
            body.addProperty("num_roses", roses);
            return body;
        });
        // Roses go from the sender's count to the receiver's, never below none.
        server.route("POST", "/send_roses/", request -> {
            JsonObject user = store.users.get(request.userId);
            JsonObject to = store.users.get(request.param("user_id"));
            int count = intParam(request, "num_roses", 0);
            int have = user.has("num_roses") ? user.get("num_roses").getAsInt() : 0;
            if (to == null || count <= 0 || count > have) {
                return Store.fail(to == null ? "NOT_FOUND" : "NOT_ENOUGH_ROSES");
            }
            user.addProperty("num_roses", have - count);
            to.addProperty("roses_received", (to.has("roses_received") ? to.get("roses_received").getAsInt() : 0) + count);
            // The roses go into the pair's chat as a rose message, worded for the receiver.
            JsonObject rose = new JsonObject();
            rose.addProperty("type", "ROSE_MESSAGE");
            rose.addProperty("num_roses", count);
            rose.addProperty("text", user.get("first_name").getAsString() + " sent you <b>" + count + "</b> " + (count == 1 ? "Rose" : "Roses"));
            server.chat.directMessage(request.userId, request.param("user_id"), rose);
            JsonObject body = Store.pass();
            body.addProperty("num_roses", have - count);
            return body;
        });
        // Account settings: notifications (each toggled by its name), privacy and chat choices,
        // each kept on the user.
        server.route("GET", "/get_user_settings/", request -> {
            JsonObject user = store.users.get(request.userId);
            JsonObject body = Store.pass();
            body.addProperty("push_notification", !user.has("push_notification") || user.get("push_notification").getAsBoolean());
            body.addProperty("email_notification", user.has("email_notification") && user.get("email_notification").getAsBoolean());
            return body;
        });
        server.route("POST", "/set_user_settings/", request -> {
            JsonObject user = store.users.get(request.userId);
            String type = request.param("type");
            if (!"push_notification".equals(type) && !"email_notification".equals(type)) {
                return Store.fail("UNKNOWN_SETTING");
            }
            boolean on = user.has(type) ? user.get(type).getAsBoolean() : "push_notification".equals(type);
            user.addProperty(type, !on);
            return Store.pass();
        });
        String[][] fields = {{"/hide_age/", "hide_age"}, {"/hide_info/", "hide_info"},
                {"/allow_anyone_to_message/", "allow_anyone_to_message"}, {"/set_auto_play/", "auto_play"},
                {"/update_post_gender_privacy/", "post_gender_privacy"}};
        for (String[] field : fields) {
            server.route("POST", field[0], request -> {
                store.users.get(request.userId).addProperty(field[1], request.param(field[1]));
                return Store.pass();
            });
        }
        // A referral code names the user who referred me, by username or id, once.
        server.route("POST", "/submit_referral_code/", request -> {
            JsonObject user = store.users.get(request.userId);
            String code = request.param("referral_code") == null ? "" : request.param("referral_code").trim();
            for (JsonObject other : store.users.values()) {
                if (other != user && !code.isEmpty() && (code.equalsIgnoreCase(str(other, "username")) || code.equals(str(other, "id")))) {
                    if (user.has("referred_by")) {
                        return Store.fail("ALREADY_REFERRED");
                    }
                    user.addProperty("referred_by", str(other, "id"));
                    return Store.pass();
                }
            }
            return Store.fail("INVALID_CODE");
        });
        server.route("POST", "/update_friend_requests_per_day/", request -> {
            store.users.get(request.userId).addProperty("max_chat_requests", intParam(request, "num_friend_requests", 0));
            return Store.pass();
        });
        server.route("GET", "/get_user_drop_notification/", request -> {
            JsonObject reminder = r.dropReminders.get(request.param("screen"));
            if (reminder == null) {
                return Store.fail("NO_REMINDER");
            }
            JsonObject body = Store.pass();
            body.add("title", reminder.get("title"));
            body.add("message", reminder.get("message"));
            return body;
        });
        server.route("POST", "/user_drop/", request -> Store.pass());
        server.route("POST", "/update_contacts/", request -> {
            store.users.get(request.userId).add("contacts", JsonParser.parseString(request.param("contacts")));
            return Store.pass();
        });
        return r;
    }
}
