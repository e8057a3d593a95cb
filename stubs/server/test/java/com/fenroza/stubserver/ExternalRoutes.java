/*
 * The stand-in server's answers for the outside hosts the app names (each under its setting's
 * path): the URL shortener keeps the long URLs it is given and sends a short URL's visitor on.
 */
package com.fenroza.stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class ExternalRoutes {
    /** The shortened long URLs; a short URL ends with its index here. */
    final List<String> longUrls = new ArrayList<>();

    static ExternalRoutes register(StubServer server) {
        ExternalRoutes r = new ExternalRoutes();
        server.route("POST", "/shortener/url", request -> {
            String longUrl = request.param("longUrl");
            if (longUrl == null || longUrl.isEmpty()) {
                request.responseCode = 400;
                return Store.fail("longUrl is required");
            }
            if (!r.longUrls.contains(longUrl)) {
                r.longUrls.add(longUrl);
            }
            JsonObject body = new JsonObject();
            body.addProperty("id", server.baseUrl() + "/shortener/s/" + r.longUrls.indexOf(longUrl));
            body.addProperty("longUrl", longUrl);
            return body;
        });
        server.route("GET", "/shortener/s/*", request -> {
            String code = request.path.substring(request.path.lastIndexOf('/') + 1);
            if (!code.matches("\\d+") || Integer.parseInt(code) >= r.longUrls.size()) {
                request.responseCode = 404;
                return Store.fail("No such short URL");
            }
            request.responseCode = 302;
            request.responseHeaders.put("Location", r.longUrls.get(Integer.parseInt(code)));
            return new JsonObject();
        });
        return r;
    }
}
