/*
 * Stand-in for the app's servers (the main API, its ops host, and the other hosts the code names),
 * which can't be had here: one small HTTP server on 127.0.0.1, on a free port, for the tests and
 * the start command. It keeps in memory what the app sends (Store) and answers each call from
 * that store, in the JSON the app's own parsing reads. start() points every base-URL setting of
 * the app at it, under a path prefix per host, and starts the socket.io server (SocketServer).
 */
package com.fenroza.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import okio.Buffer;

public final class StubServer {
    /** The app's base-URL settings, and the path each gets on this server. */
    private static final String[][] SETTINGS = {
            {"fenroza.api.url", "/"}, {"fenroza.ops.url", "/ops"}, {"fenroza.tenor.url", "/tenor"},
            {"fenroza.bing.url", "/bing"}, {"fenroza.chatapi.url", "/chatapi/"}, {"fenroza.chat.url", "/chat/"},
            {"fenroza.shortener.url", "/shortener"}, {"fenroza.maps.url", "/maps"},
            {"fenroza.googleapis.url", "/googleapis"}, {"fenroza.suggest.url", "/suggest"}, {"fenroza.kg.url", "/kg"},
            {"fenroza.moviedb.url", "/moviedb"}, {"fenroza.linkedin.url", "/linkedin"}, {"fenroza.glassdoor.url", "/glassdoor"},
            {"fenroza.zenrizo.url", "/zenrizo"}, {"netcore.url", "/netcore"}, {"netcore.rules.url", "/netcore/rules"}, {"fenroza.cdn.url", "/cdn"}};

    private static StubServer instance;

    public final Store store = new Store();
    /** The socket.io server, started with this one. */
    public SocketServer sockets;
    public final EventRoutes events;
    public final LoginRoutes login;
    public final ChatRoutes chat;
    public final NetcoreRoutes netcore;
    public final PeopleRoutes people;
    public final ExternalRoutes external;
    public final StoryRoutes stories;
    private final Map<String, Route> routes = new HashMap<>();
    private final MockWebServer server = new MockWebServer();
    /** What the app uploaded, served back at baseUrl()/uploads/<index>. */
    private final List<byte[]> uploads = new ArrayList<>();
    /**
     * The files of the app's CDN (the fenroza.cdn.url setting), by path, served at baseUrl()/cdn/<path>.
     * It starts with the files under stubs/server/cdn: the icon of the app's pushes and the tabs' images.
     */
    public final Map<String, byte[]> cdn = new HashMap<>();
    /** Calls ("POST /path") a test takes down: they answer HTTP 503, as a server that fails them. */
    public final java.util.Set<String> down = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /** Answers one call; the returned object is sent as JSON. */
    public interface Route {
        JsonObject answer(Request request);
    }

    /** One call as the server received it. */
    public static final class Request {
        public final String method;
        public final String path;
        /** Query and form fields; a field sent more than once has its values joined with ",". */
        public final Map<String, String> params = new HashMap<>();
        /** The files of a multipart body, by part name; its text parts are in params. */
        public final Map<String, byte[]> files = new HashMap<>();
        /** A JSON body, when the call sent one; its top-level values are in params too. */
        public JsonObject json;
        /** The signed-in user's id, from the session cookie, or null. */
        public final String userId;
        /** The answer's HTTP status. */
        public int responseCode = 200;
        /** Headers to add to the answer, such as Set-Cookie. */
        public final Map<String, String> responseHeaders = new HashMap<>();

        Request(String method, String path, String userId) {
            this.method = method;
            this.path = path;
            this.userId = userId;
        }

        public String param(String name) {
            return params.get(name);
        }
    }

    private StubServer() {
        CoreRoutes.register(this);
        events = EventRoutes.register(this);
        login = LoginRoutes.register(this);
        FeedRoutes.register(this);
        chat = ChatRoutes.register(this);
        netcore = NetcoreRoutes.register(this);
        people = PeopleRoutes.register(this);
        external = ExternalRoutes.register(this);
        stories = StoryRoutes.register(this);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest recorded) {
                return answer(recorded);
            }
        });
    }

    /** Starts the one server of this process, if not yet started, and points the settings at it. */
    public static synchronized StubServer start() throws IOException {
        if (instance == null) {
            StubServer stub = new StubServer();
            Path files = Paths.get("stubs/server/cdn");
            try (Stream<Path> walk = Files.walk(files)) {
                for (Path file : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                    stub.cdn.put("/" + files.relativize(file).toString().replace(File.separatorChar, '/'), Files.readAllBytes(file));
                }
            }
            stub.server.start(InetAddress.getByName("127.0.0.1"), 0);
            String base = "http://127.0.0.1:" + stub.server.getPort();
            for (String[] setting : SETTINGS) {
                System.setProperty(setting[0], base + setting[1]);
            }
            stub.sockets = new SocketServer(stub.store);
            stub.chat.listen(stub.sockets);
            System.setProperty("fenroza.socket.url", stub.sockets.url());
            instance = stub;
        }
        return instance;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getPort();
    }

    /**
     * Adds the call at path (with or without its trailing slash) for the given method. A path
     * ending in "/*" answers every path under it.
     */
    public void route(String method, String path, Route route) {
        if (routes.put(method + " " + trimSlash(path), route) != null) {
            throw new IllegalStateException("Two answers for " + method + " " + path);
        }
    }

    private static String trimSlash(String path) {
        path = path.replaceAll("/+", "/");
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    /**
     * Keeps an upload and returns the URL it is served at: the part named field of a multipart
     * body, or else the field's base64 text. Null when the call sent neither.
     */
    public String saveUpload(Request request, String field) {
        byte[] bytes = request.files.get(field);
        if (bytes == null && request.param(field) != null && !request.param(field).isEmpty()) {
            bytes = Base64.getMimeDecoder().decode(request.param(field).replaceFirst("^data:[^,]*,", ""));
        }
        if (bytes == null) {
            return null;
        }
        synchronized (uploads) {
            uploads.add(bytes);
            return baseUrl() + "/uploads/" + (uploads.size() - 1);
        }
    }

    private MockResponse answer(RecordedRequest recorded) {
        String target = recorded.getPath();
        if (target.startsWith("/uploads/")) {
            synchronized (uploads) {
                int index = Integer.parseInt(target.substring("/uploads/".length()));
                if (index < uploads.size()) {
                    return new MockResponse().setBody(new Buffer().write(uploads.get(index)));
                }
            }
            return new MockResponse().setResponseCode(404);
        }
        if (target.startsWith("/cdn/")) {
            byte[] file = cdn.get(target.substring("/cdn".length()));
            return file == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(new Buffer().write(file));
        }
        int query = target.indexOf('?');
        Request request = new Request(recorded.getMethod(), trimSlash(query < 0 ? target : target.substring(0, query)),
                store.userForCookie(recorded.getHeader("Cookie")));
        if (query >= 0) {
            parseForm(target.substring(query + 1), request.params);
        }
        String contentType = recorded.getHeader("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            parseForm(recorded.getBody().readUtf8(), request.params);
        } else if (contentType != null && contentType.startsWith("multipart/")) {
            parseMultipart(recorded.getBody().readByteArray(), contentType.replaceFirst(".*boundary=\"?([^\";]+).*", "$1"), request);
        } else if (contentType != null && contentType.startsWith("application/json")) {
            request.json = JsonParser.parseString(recorded.getBody().readUtf8()).getAsJsonObject();
            for (Map.Entry<String, JsonElement> field : request.json.entrySet()) {
                if (field.getValue().isJsonPrimitive()) {
                    request.params.put(field.getKey(), field.getValue().getAsString());
                }
            }
        }
        Route route = routes.get(request.method + " " + request.path);
        for (String prefix = request.path; route == null && prefix.lastIndexOf('/') > 0; ) {
            prefix = prefix.substring(0, prefix.lastIndexOf('/'));
            route = routes.get(request.method + " " + prefix + "/*");
        }
        JsonObject body;
        if (route == null) {
            request.responseCode = 404;
            body = Store.fail("No such call: " + request.method + " " + request.path);
        } else if (down.contains(request.method + " " + request.path)) {
            request.responseCode = 503;
            body = Store.fail("Service unavailable");
        } else {
            synchronized (store) {
                body = route.answer(request);
            }
        }
        MockResponse response = new MockResponse().setResponseCode(request.responseCode)
                .setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
        for (Map.Entry<String, String> header : request.responseHeaders.entrySet()) {
            response.addHeader(header.getKey(), header.getValue());
        }
        return response;
    }

    private static void parseMultipart(byte[] body, String boundary, Request into) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (split < 0 || !name.find() || name.start() > split) {
                continue;
            }
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, split).contains("filename=")) {
                into.files.put(name.group(1), bytes);
            } else {
                into.params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                into.merge(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"), (a, b) -> a + "," + b);
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
