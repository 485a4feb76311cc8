// Stand-in for the app's content, authentication and cache servers: JSON over HTTP on loopback, computed from data/*.json.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The server the app talks to, on 127.0.0.1. Endpoints and replies follow the server stand-in contract in the
 * project's spec: titles, provisionals, teasers, catalog packages, files, authentication, archive search,
 * podcasts and RSS.
 */
public final class ReaderServer {
    private final HttpServer server;
    private final ExecutorService executor;
    private final ServerData data = new ServerData();

    private ReaderServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "reader-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on the port (0: a free one). */
    public static ReaderServer start(int port) {
        try {
            return new ReaderServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** Sets a field of an issue the server serves (a test's newer content version, for example); returns the old value. */
    public Object setIssueField(String customer, long catalog, String field, Object value) {
        return data.issue(customer, catalog).put(field, value);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        ReaderServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Serving on " + server.getBaseUrl());
        Thread.currentThread().join();
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
            boolean post = exchange.getRequestMethod().equalsIgnoreCase("POST");
            if (post) params.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            reply = route(exchange.getRequestURI().getPath().substring(1), post, params);
        } catch (NumberFormatException e) {
            reply = error(400, "bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = error(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(String path, boolean post, Map<String, String> p) {
        switch (path) {
            case "api/titles":
                return json(data.titles(list(p.get("titles"))));
            case "api/provisionals": {
                String date = p.get("date");
                boolean noBound = date == null || date.isEmpty() || date.equals("tomorrow");
                return json(data.provisionals(list(p.get("titles")), noBound ? null : date,
                        "newer".equals(p.get("direction")), number(p.get("position"), 0),
                        number(p.get("count"), Integer.MAX_VALUE)));
            }
            case "api/provisional": {
                Map<String, Object> issue = issue(p);
                return issue == null ? error(404, "unknown issue") : json(data.provisionalKt(List.of(issue)));
            }
            case "api/related":
                return json(data.related(list(p.get("titles")), list(p.get("tags")), list(p.get("match_tags")),
                        p.get("tags_mode"), number(p.get("limit"), Integer.MAX_VALUE)));
            case "api/teasers": {
                Map<String, Object> issue = issue(p);
                return issue == null ? error(404, "unknown issue") : json(data.teasers(issue));
            }
            case "api/catalog": {
                Map<String, Object> issue = issue(p);
                return issue == null ? error(404, "unknown issue") : json(data.catalogPackage(issue));
            }
            case "api/authenticate":
                return post ? authenticate(p) : error(405, "POST only");
            case "api/archive/search": {
                String catalog = blankToNull(p.get("catalog"));
                return json(data.search(p.getOrDefault("query", "").trim(), blankToNull(p.get("from")),
                        blankToNull(p.get("to")), list(p.get("titles")), blankToNull(p.get("customer")),
                        catalog == null ? null : Long.parseLong(catalog), number(p.get("offset"), 0)));
            }
            case "api/archive/dates":
                return json(data.archiveDates(list(p.get("titles"))));
            case "api/narrated": {
                Map<String, Object> issue = issue(p);
                return issue == null ? error(404, "unknown issue") : json(data.narratedArticles(issue));
            }
            case "api/podcasts":
                return json(ServerData.map("podcasts", data.podcasts()));
            case "api/share/email": {
                String catalog = blankToNull(p.get("catalog"));
                Map<String, Object> content = catalog == null ? null
                        : data.shareEmail(p.get("customer"), Long.parseLong(catalog), p.get("ref"), getBaseUrl());
                return content == null ? error(404, "unknown article") : json(content);
            }
            case "api/share/token":
                return new Reply(200, "text/plain; charset=utf-8",
                        ServerData.shareToken(p.get("customer"), p.get("ref")).getBytes(StandardCharsets.UTF_8));
            case "api/notifications": {
                Map<String, Object> notice = data.noticeAfter(number(p.get("id"), 0));
                return notice == null ? new Reply(200, "application/json; charset=utf-8", new byte[0]) : json(notice);
            }
            case "api/push/register":
                if (!post || blankToNull(p.get("token")) == null) return error(post ? 400 : 405, "POST with a token only");
                data.registerPush(p.get("token"), list(p.get("titles")));
                return json(ServerData.map("token", p.get("token"), "titles", data.pushTitles(p.get("token"))));
            case "api/ads":
                return json(data.adPackage(list(p.get("titles"))));
            default:
                break;
        }
        if (path.startsWith("api/podcasts/")) {
            Map<String, Object> podcast = data.podcast(path.substring("api/podcasts/".length()));
            return podcast == null ? error(404, "unknown podcast") : json(podcast);
        }
        if (path.startsWith("files/audio/") && path.endsWith(".mp3")) {
            byte[] audio = data.audio(path.substring("files/audio/".length(), path.length() - ".mp3".length()));
            return audio == null ? error(404, "unknown episode") : new Reply(200, "audio/mpeg", audio);
        }
        if (path.startsWith("files/narrated/") && path.endsWith(".mp3")) {
            byte[] audio = data.narration(path.substring("files/narrated/".length(), path.length() - ".mp3".length()));
            return audio == null ? error(404, "unknown narrated article") : new Reply(200, "audio/mpeg", audio);
        }
        if (path.equals("api/youtube/playlistItems")) {
            // maxResults reaches the list without a range check, where YouTube's playlistItems
            // answers with an error for values outside 0 to 50; the part and pageToken parameters
            // that YouTube reads are not read here.
            Map<String, Object> items = data.playlistItems(p.get("playlistId"), number(p.get("maxResults"), 5), getBaseUrl());
            return items == null ? error(404, "playlist not found") : json(items);
        }
        if (data.isVideoThumbnail(path)) {
            return new Reply(200, "image/png", data.placeholderPng);
        }
        if (data.isImage(path)) {
            return new Reply(200, "image/png", data.placeholderPng);
        }
        if (path.startsWith("rss/") && path.endsWith(".xml")) {
            String category = path.substring("rss/".length(), path.length() - ".xml".length());
            String xml = data.rss(category, getBaseUrl());
            return new Reply(200, "application/rss+xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
        }
        if (path.startsWith("articles/") && path.endsWith(".html")) {
            String page = data.articlePage(path, getBaseUrl());
            return page == null ? error(404, "unknown article") : new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
        if (path.startsWith("pages/") && path.endsWith(".html")) {
            byte[] page = page(path.substring("pages/".length()));
            return page == null ? error(404, "not found: " + path) : new Reply(200, "text/html; charset=utf-8", page);
        }
        return error(404, "not found: " + path);
    }

    /**
     * 200 when the issue is free or a credential the caller sends (user name and password, subscription number,
     * vouchers) is entitled to it, 401 for a credential the server does not know, 403 otherwise. `credential` is
     * the app's URL suffix ("" or "&forcenew=true", a new session: every answer here is one) and names no one.
     */
    private Reply authenticate(Map<String, String> p) {
        Map<String, Object> user = null;
        List<Map<String, Object>> holders = new ArrayList<>();
        String username = blankToNull(p.get("username"));
        String number = blankToNull(p.get("subscription_number"));
        if (username != null) {
            user = data.user(username, p.getOrDefault("password", ""));
            if (user == null) return error(401, "wrong user name or password");
            holders.add(user);
        }
        if (number != null) {
            Map<String, Object> subscriber = data.holder("subscriptionNumber", number);
            if (subscriber == null) return error(401, "unknown subscription number");
            if (user == null) user = subscriber;
            holders.add(subscriber);
        }
        for (String code : list(p.get("vouchers"))) {
            Map<String, Object> voucher = data.holder("voucher", code);
            if (voucher == null) return error(401, "unknown voucher");
            holders.add(voucher);
        }
        String customer = blankToNull(p.get("customer"));
        String catalog = blankToNull(p.get("catalog"));
        Map<String, Object> issue = customer == null || catalog == null ? null
                : data.issue(customer, Long.parseLong(catalog));
        boolean entitled = ServerData.entitled(null, customer, catalog, issue);
        for (Map<String, Object> holder : holders) entitled |= ServerData.entitled(holder, customer, catalog, issue);
        if (!entitled) return error(403, "no entitlement");
        return json(ServerData.map("userId", user == null ? "" : user.get("userId"),
                "token", user == null ? "anonymous" : ServerData.token(user), "entitled", true));
    }

    private Map<String, Object> issue(Map<String, String> p) {
        String catalog = blankToNull(p.get("catalog"));
        return catalog == null ? null : data.issue(p.get("customer"), Long.parseLong(catalog));
    }

    private static Reply json(Object value) {
        return new Reply(200, "application/json; charset=utf-8",
                ServerData.JSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply error(int status, String message) {
        Reply reply = json(ServerData.map("error", message));
        return new Reply(status, reply.type, reply.body);
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null || raw.isEmpty()) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    /** A comma-separated list; empty when the parameter is missing. */
    private static List<String> list(String value) {
        List<String> items = new ArrayList<>();
        if (value == null) return items;
        for (String item : value.split(",")) {
            if (!item.trim().isEmpty()) items.add(item.trim());
        }
        return items;
    }

    private static int number(String value, int fallback) {
        return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
    }

    private static String blankToNull(String value) {
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    /** The titles the push token is registered for (empty when it is not registered). */
    public List<String> pushTitles(String token) {
        return data.pushTitles(token);
    }

    /** A web page of the app's menu (help, info, privacy, crosswords …) from data/pages/, or null. */
    private static byte[] page(String name) {
        if (name.contains("/")) return null;
        try (InputStream in = ReaderServer.class.getResourceAsStream("data/pages/" + name)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
