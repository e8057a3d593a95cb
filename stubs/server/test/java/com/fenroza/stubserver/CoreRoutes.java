/*
 * The stand-in server's calls for the start and the core: version and session check, app and ops
 * settings, the language list, sign-up, connecting Facebook (which verifies the account), what
 * signing up and out send, and error reports.
 */
package com.fenroza.stubserver;

import com.google.gson.JsonObject;

final class CoreRoutes {

    static void register(StubServer server) {
        Store store = server.store;
        server.route("GET", "/check_authentication/", request -> {
            JsonObject body = request.userId != null ? store.session(request.userId) : Store.fail("Not signed in");
            body.addProperty("min_app_version", store.minAppVersion);
            body.addProperty("latest_app_version", store.latestAppVersion);
            return body;
        });
        server.route("GET", "/get_ad_configs", request -> {
            JsonObject body = store.adConfigs.deepCopy();
            body.addProperty("status", "PASS");
            return body;
        });
        server.route("GET", "/ops/get_configurations/", request -> {
            JsonObject body = Store.pass();
            body.add("configurations", store.opsConfigurations);
            return body;
        });
        server.route("GET", "/get_languages/", request -> {
            JsonObject body = Store.pass();
            body.add("languages", store.languages);
            return body;
        });
        server.route("GET", "/get_user_message/", request -> {
            JsonObject message = store.userMessages.get(request.param("type"));
            if (message == null) {
                return Store.fail("No such message");
            }
            JsonObject body = message.deepCopy();
            body.addProperty("status", "PASS");
            return body;
        });
        server.route("POST", "/register-by-account-kit/", request -> {
            String token = request.param("access_token");
            if (token == null || token.isEmpty() || store.language(request.param("language_code")) == null) {
                return Store.fail("A sign-in token and a known language are needed");
            }
            String userId = store.accounts.get(token);
            if (userId == null) {
                userId = store.createUser(request.param("language_code")).get("id").getAsString();
                store.accounts.put(token, userId);
            }
            JsonObject user = store.users.get(userId);
            user.addProperty("num_sessions", user.get("num_sessions").getAsInt() + 1);
            request.responseHeaders.put("Set-Cookie", store.openSession(userId));
            return store.session(userId);
        });
        // Connecting a Facebook account verifies the signed-in user; the answer carries the user.
        server.route("POST", "/connect_facebook/", request -> {
            String token = request.param("access_token");
            String facebookId = request.param("facebook_id");
            if (request.userId == null || token == null || token.isEmpty() || facebookId == null || facebookId.isEmpty()) {
                return Store.fail("A Facebook sign-in is needed");
            }
            JsonObject user = store.users.get(request.userId);
            user.addProperty("facebook_id", facebookId);
            user.addProperty("is_verified", true);
            return store.session(request.userId);
        });
        server.route("POST", "/logout_app_post/", request -> {
            store.sessions.values().remove(request.userId);
            return Store.pass();
        });
        server.route("POST", "/update_user_language/", request -> {
            if (request.userId == null || store.language(request.param("language_code")) == null) {
                return Store.fail("Not signed in, or no such language");
            }
            store.users.get(request.userId).add("language", store.language(request.param("language_code")));
            return Store.pass();
        });
        server.route("POST", "/report_error/", request -> {
            JsonObject report = new JsonObject();
            for (String field : new String[]{"error", "country_code", "type", "error_body"}) {
                report.addProperty(field, request.param(field));
            }
            report.addProperty("user_id", request.userId);
            store.errorReports.add(report);
            return Store.pass();
        });
        userField(server, "/update_notification_status/", "is_notification_enabled", "is_notification_enabled");
        userField(server, "/set_android_app_version/", "version_code", "version_code");
        userField(server, "/gcm_device/register/", "reg_id", "gcm_reg_id");
    }

    /** A POST that stores one form field on the signed-in user. */
    private static void userField(StubServer server, String path, String param, String field) {
        server.route("POST", path, request -> {
            if (request.userId == null) {
                return Store.fail("Not signed in");
            }
            server.store.users.get(request.userId).addProperty(field, request.param(param));
            return Store.pass();
        });
    }
}
