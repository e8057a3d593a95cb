/*
 * The stand-in for the push SDK's host (the netcore.url setting): device registration, which
 * answers whether the app's push panel is active, and the delivery, open and event reports that
 * it keeps as sent. Each form body carries the request as JSON in its "data" field. Under
 * netcore.rules.url it serves each app's in-app rules, as the panel stores them.
 */
package com.fenroza.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NetcoreRoutes {
    /** Whether the app's push panel is active; registration answers panelStatus 1 while it is. */
    public boolean panelActive = true;
    /** Every report the SDK sent, with its path under "path". */
    public final List<JsonObject> reports = new ArrayList<>();
    /** The in-app rules of each app id, as the panel keeps them. */
    public final Map<String, JsonArray> inAppRules = new HashMap<>();

    static NetcoreRoutes register(StubServer server) {
        NetcoreRoutes r = new NetcoreRoutes();
        for (String path : new String[]{"pn_register", "pn_deregister", "pn_login", "pn_logout", "pn_deliver", "pn_open",
                "pn_reply", "app_activity", "app_activity_ngn", "profilePush"}) {
            server.route("POST", "/netcore/" + path, request -> {
                JsonObject report = request.param("data") == null ? new JsonObject()
                        : JsonParser.parseString(request.param("data")).getAsJsonObject();
                report.addProperty("path", path);
                r.reports.add(report);
                JsonObject body = new JsonObject();
                body.addProperty("panelStatus", r.panelActive ? 1 : 0);
                return body;
            });
        }
        server.route("GET", "/netcore/rules/inappactivity/*", request -> {
            String appId = request.path.substring(request.path.lastIndexOf('/') + 1).replaceFirst("\\.json$", "");
            JsonObject body = new JsonObject();
            if (!r.inAppRules.containsKey(appId)) {
                request.responseCode = 404;
                return body;
            }
            body.add("InAppRuleList", r.inAppRules.get(appId));
            return body;
        });
        return r;
    }
}
