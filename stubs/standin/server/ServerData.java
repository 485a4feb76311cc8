// Stand-in for the app's content, authentication and cache servers: the data they serve (data/*.json) and the queries over it.
package standin.server;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Titles, issues, users and podcasts read from the JSON files next to this class, and what the endpoints compute from them. */
final class ServerData {
    static final JsonAdapter<Object> JSON = new Moshi.Builder().build().adapter(Object.class);
    static final int PAGE_WIDTH = 1000;
    static final int PAGE_HEIGHT = 1400;
    static final int SEARCH_PAGE_SIZE = 10;

    private final List<Map<String, Object>> titles = load("titles.json");
    private final List<Map<String, Object>> issues = load("issues.json");
    private final List<Map<String, Object>> users = load("users.json");
    private final List<Map<String, Object>> podcasts = load("podcasts.json");
    private final Set<String> imagePaths = new HashSet<>();
    final byte[] placeholderPng = resource("placeholder.png");

    ServerData() {
        issues.sort(Comparator.comparing((Map<String, Object> i) -> str(i, "date"))
                .thenComparing(i -> str(i, "customer")).thenComparing(i -> num(i, "catalog")));
        for (Map<String, Object> issue : issues) {
            imagePaths.add(str(issue, "cover"));
            for (Map<String, Object> page : list(issue, "pages")) imagePaths.add(str(page, "image"));
            for (Map<String, Object> article : list(issue, "articles")) {
                for (Map<String, Object> image : list(article, "images")) imagePaths.add(str(image, "url"));
            }
        }
        for (Map<String, Object> podcast : podcasts) {
            imagePaths.add(str(podcast, "imageUrl"));
            for (Map<String, Object> episode : list(podcast, "episodes")) imagePaths.add(str(episode, "imageUrl"));
        }
    }

    // ---- titles and issues

    String titleName(String customer) {
        for (Map<String, Object> title : titles) {
            if (str(title, "customer").equals(customer)) return str(title, "name");
        }
        return null;
    }

    /** The title's folder id: the app names a title by "customer/folderId" as well as by its customer id. */
    Object folderId(String customer) {
        for (Map<String, Object> title : titles) {
            if (str(title, "customer").equals(customer)) return title.get("folderId");
        }
        return null;
    }

    /** Issues of the given titles, customer ids or "customer/folderId" (all titles when none are given), oldest first. */
    List<Map<String, Object>> issuesOf(List<String> customers) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> issue : issues) {
            String customer = str(issue, "customer");
            if (customers.isEmpty() || customers.contains(customer) || customers.contains(customer + "/" + folderId(customer))) {
                result.add(issue);
            }
        }
        return result;
    }

    Map<String, Object> issue(String customer, long catalog) {
        for (Map<String, Object> issue : issues) {
            if (str(issue, "customer").equals(customer) && num(issue, "catalog") == catalog) return issue;
        }
        return null;
    }

    Map<String, Object> provisionalItem(Map<String, Object> issue, boolean fromTitles) {
        String name = titleName(str(issue, "customer"));
        Map<String, Object> frontPage = map("url", str(list(issue, "pages").get(0), "image"),
                "width", PAGE_WIDTH, "height", PAGE_HEIGHT, "pageNumber", 1);
        // The issue's front page, then the front page of each section (a page that names its section).
        List<Object> frontPages = new ArrayList<>(List.of(frontPage));
        for (Map<String, Object> page : list(issue, "pages")) {
            if (page.get("section") != null) {
                frontPages.add(map("url", page.get("image"), "width", PAGE_WIDTH, "height", PAGE_HEIGHT,
                        "pageNumber", page.get("number")));
            }
        }
        return map("customer", issue.get("customer"), "catalog", issue.get("catalog"), "folderId", folderId(str(issue, "customer")),
                "title", name + " " + str(issue, "date"), "titleWithNoDate", name,
                "publicationDate", issue.get("date"), "coverImageUrl", issue.get("cover"),
                "frontPages", frontPages, "largestFrontPage", frontPage,
                "spreadVersion", issue.get("version"), "contentVersion", issue.get("version"),
                "articlesImported", true, "fromTitles", fromTitles, "replaceList", issue.getOrDefault("replaceList", List.of()),
                "tags", issue.get("tags"), "free", issue.get("free"));
    }

    Map<String, Object> provisionalKt(List<Map<String, Object>> issues) {
        List<Object> items = new ArrayList<>();
        for (Map<String, Object> issue : issues) items.add(provisionalItem(issue, false));
        return map("provisionalItems", items);
    }

    /** TitlesKt: each known title of the list (all titles when none are given) with its latest issue. */
    Map<String, Object> titles(List<String> customers) {
        List<Object> items = new ArrayList<>();
        if (customers.isEmpty()) {
            customers = new ArrayList<>();
            for (Map<String, Object> title : titles) customers.add(str(title, "customer"));
        }
        for (String customer : customers) {
            String name = titleName(customer);
            if (name == null) continue;
            List<Map<String, Object>> own = issuesOf(List.of(customer));
            Object latest = own.isEmpty() ? null : provisionalItem(own.get(own.size() - 1), true);
            items.add(map("title", customer, "name", name, "provisional", latest));
        }
        return map("items", items);
    }

    /** Issues up to (older) or from (newer) the date, the count nearest to it, newest first; a null date is no bound. */
    Map<String, Object> provisionals(List<String> customers, String date, boolean newer, int position, int count) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> issue : issuesOf(customers)) {
            int cmp = date == null ? 0 : str(issue, "date").compareTo(date);
            if (newer ? cmp >= 0 : cmp <= 0) found.add(issue);
        }
        if (!newer) Collections.reverse(found);
        int start = Math.min(position, found.size());
        List<Map<String, Object>> page = new ArrayList<>(found.subList(start, start + Math.min(count, found.size() - start)));
        if (newer) Collections.reverse(page);
        return provisionalKt(page);
    }

    /**
     * Issues, newest first, that carry one of the tags (mode "all": every one of them) and, when match tags
     * are given, one of the match tags too.
     */
    Map<String, Object> related(List<String> customers, List<String> tags, List<String> matchTags, String mode, int limit) {
        List<Map<String, Object>> found = new ArrayList<>();
        List<Map<String, Object>> all = issuesOf(customers);
        for (int i = all.size() - 1; i >= 0 && found.size() < limit; i--) {
            List<?> own = (List<?>) all.get(i).get("tags");
            boolean tagged = "all".equals(mode) ? !tags.isEmpty() && own.containsAll(tags) : !Collections.disjoint(own, tags);
            if (tagged && (matchTags.isEmpty() || !Collections.disjoint(own, matchTags))) found.add(all.get(i));
        }
        return provisionalKt(found);
    }

    Map<String, Object> teasers(Map<String, Object> issue) {
        List<Object> teasers = new ArrayList<>();
        for (Map<String, Object> article : list(issue, "articles")) {
            List<Map<String, Object>> images = list(article, "images");
            Map<String, Object> image = images.isEmpty()
                    ? map("url", pageImage(issue, num(article, "page")), "width", PAGE_WIDTH, "height", PAGE_HEIGHT)
                    : images.get(0);
            teasers.add(map("customer", issue.get("customer"), "catalogId", issue.get("catalog"),
                    "articleRef", article.get("ref"), "title", article.get("title"), "summary", article.get("summary"),
                    "source", titleName(str(issue, "customer")), "category", article.get("category"),
                    "page", article.get("page"), "imageUrl", image.get("url"), "imageWidth", image.get("width"),
                    "imageHeight", image.get("height"), "published", issue.get("date")));
        }
        return map("version", issue.get("version"), "teasers", teasers);
    }

    /** CatalogPackage: the issue's content to download. */
    Map<String, Object> catalogPackage(Map<String, Object> issue) {
        return map("customer", issue.get("customer"), "catalogId", issue.get("catalog"),
                "title", titleName(str(issue, "customer")), "date", issue.get("date"), "version", issue.get("version"),
                "width", PAGE_WIDTH, "height", PAGE_HEIGHT, "pages", issue.get("pages"), "articles", issue.get("articles"));
    }

    private static String pageImage(Map<String, Object> issue, long number) {
        for (Map<String, Object> page : list(issue, "pages")) {
            if (num(page, "number") == number) return str(page, "image");
        }
        return null;
    }

    // ---- users

    Map<String, Object> user(String username, String password) {
        for (Map<String, Object> user : users) {
            if (username.equals(str(user, "username")) && str(user, "password").equals(password)) return user;
        }
        return null;
    }

    /** The entry of users.json whose field ("subscriptionNumber", "voucher") has the value, or null. */
    Map<String, Object> holder(String field, String value) {
        for (Map<String, Object> user : users) {
            if (value.equals(str(user, field))) return user;
        }
        return null;
    }

    static String token(Map<String, Object> user) {
        return "token-" + str(user, "userId");
    }

    /**
     * Free issues are open to everyone; otherwise the user needs the title ("a") or the issue ("a/101").
     * Without an issue (a plain sign-in) any entitlement counts.
     */
    static boolean entitled(Map<String, Object> user, String customer, String catalog, Map<String, Object> issue) {
        if (issue != null && Boolean.TRUE.equals(issue.get("free"))) return true;
        if (user == null) return false;
        List<?> entitlements = (List<?>) user.get("entitlements");
        if (customer == null || customer.isEmpty()) return !entitlements.isEmpty();
        return entitlements.contains(customer) || entitlements.contains(customer + "/" + catalog);
    }

    // ---- archive

    /** Case-insensitive search over article titles and bodies, newest issue first; null dates are no bound. */
    Map<String, Object> search(String query, String from, String to, List<String> customers,
                               String customer, Long catalog, int offset) {
        String needle = query.toLowerCase(Locale.ROOT);
        List<Object> hits = new ArrayList<>();
        List<Map<String, Object>> all = issuesOf(customers);
        for (int i = all.size() - 1; i >= 0 && !needle.isEmpty(); i--) {
            Map<String, Object> issue = all.get(i);
            String date = str(issue, "date");
            if ((from != null && date.compareTo(from) < 0) || (to != null && date.compareTo(to) > 0)) continue;
            if (customer != null && !customer.equals(issue.get("customer"))) continue;
            if (catalog != null && catalog != num(issue, "catalog")) continue;
            for (Map<String, Object> article : list(issue, "articles")) {
                String text = str(article, "body").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
                int at = text.toLowerCase(Locale.ROOT).indexOf(needle);
                if (at < 0) {
                    text = str(article, "title");
                    at = text.toLowerCase(Locale.ROOT).indexOf(needle);
                    if (at < 0) continue;
                }
                hits.add(map("customer", issue.get("customer"), "archiveId", issue.get("catalog"),
                        "title", article.get("title"), "snippet", snippet(text, at, needle.length()),
                        "page", article.get("page"), "date", date,
                        "thumbnailUrl", pageImage(issue, num(article, "page"))));
            }
        }
        int start = Math.min(offset, hits.size());
        int end = Math.min(start + SEARCH_PAGE_SIZE, hits.size());
        return map("totalCount", hits.size(), "nextOffset", end < hits.size() ? end : -1,
                "results", hits.subList(start, end));
    }

    private static String snippet(String text, int at, int length) {
        int from = Math.max(0, at - 60);
        int to = Math.min(text.length(), at + length + 60);
        if (from > 0 && text.indexOf(' ', from) >= 0 && text.indexOf(' ', from) < at) from = text.indexOf(' ', from) + 1;
        if (to < text.length() && text.lastIndexOf(' ', to) >= at + length) to = text.lastIndexOf(' ', to);
        return (from > 0 ? "..." : "") + text.substring(from, at) + "<b>" + text.substring(at, at + length) + "</b>"
                + text.substring(at + length, to) + (to < text.length() ? "..." : "");
    }

    Map<String, Object> archiveDates(List<String> customers) {
        List<Map<String, Object>> all = issuesOf(customers);
        Map<String, Object> aggregates = all.isEmpty() ? map()
                : map("min_date", all.get(0).get("date"), "max_date", all.get(all.size() - 1).get("date"));
        return map("aggregates", aggregates);
    }

    // ---- podcasts

    List<Object> podcasts() {
        List<Object> result = new ArrayList<>();
        for (Map<String, Object> podcast : podcasts) {
            Map<String, Object> copy = new LinkedHashMap<>(podcast);
            copy.remove("episodes");
            result.add(copy);
        }
        return result;
    }

    /** The podcast with its episodes, each naming its podcast; null when unknown. */
    Map<String, Object> podcast(String id) {
        for (Map<String, Object> podcast : podcasts) {
            if (!str(podcast, "id").equals(id)) continue;
            List<Object> episodes = new ArrayList<>();
            for (Map<String, Object> episode : list(podcast, "episodes")) {
                Map<String, Object> copy = new LinkedHashMap<>(episode);
                copy.put("feedId", id);
                episodes.add(copy);
            }
            Map<String, Object> copy = new LinkedHashMap<>(podcast);
            copy.remove("episodes");
            return map("podcast", copy, "episodes", episodes);
        }
        return null;
    }

    /** A few hundred bytes made from the episode id (never played); null when no episode has that id. */
    byte[] audio(String episodeId) {
        for (Map<String, Object> podcast : podcasts) {
            for (Map<String, Object> episode : list(podcast, "episodes")) {
                if (!str(episode, "id").equals(episodeId)) continue;
                return noise(episodeId);
            }
        }
        return null;
    }

    /** A few hundred bytes made from the id: the audio of an episode or a narrated article. */
    private static byte[] noise(String id) {
        byte[] bytes = new byte[300 + Math.floorMod(id.hashCode(), 200)];
        new Random(id.hashCode()).nextBytes(bytes);
        return bytes;
    }

    boolean isImage(String path) {
        return imagePaths.contains(path);
    }

    // ---- RSS

    /** RSS 2.0 feed of the articles of one category ("all": every category), newest first; URLs absolute. */
    String rss(String category, String baseUrl) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>")
                .append("<title>").append(escape(titleName(str(titles.get(0), "customer")) + ": " + category)).append("</title>")
                .append("<link>").append(escape(baseUrl)).append("</link>")
                .append("<description>").append(escape("Articles in " + category)).append("</description>\n");
        for (int i = issues.size() - 1; i >= 0; i--) {
            Map<String, Object> issue = issues.get(i);
            String pubDate = DateTimeFormatter.RFC_1123_DATE_TIME.format(
                    LocalDate.parse(str(issue, "date")).atTime(6, 0).atOffset(ZoneOffset.UTC));
            for (Map<String, Object> article : list(issue, "articles")) {
                if (!category.equalsIgnoreCase("all") && !category.equalsIgnoreCase(str(article, "category"))) continue;
                String link = baseUrl + articlePath(str(issue, "customer"), num(issue, "catalog"), str(article, "ref"));
                xml.append("<item><title>").append(escape(str(article, "title"))).append("</title>")
                        .append("<link>").append(escape(link)).append("</link>")
                        .append("<guid>").append(escape(str(article, "ref"))).append("</guid>")
                        .append("<description>").append(escape(str(article, "summary"))).append("</description>")
                        .append("<pubDate>").append(pubDate).append("</pubDate>")
                        .append("<category>").append(escape(str(article, "category"))).append("</category>");
                for (Map<String, Object> image : list(article, "images")) {
                    xml.append("<enclosure url=\"").append(escape(baseUrl + str(image, "url")))
                            .append("\" type=\"image/png\" length=\"").append(placeholderPng.length)
                            .append("\" width=\"").append(num(image, "width")).append("\" height=\"").append(num(image, "height")).append("\"/>");
                    break;
                }
                xml.append("</item>\n");
            }
        }
        return xml.append("</channel></rss>\n").toString();
    }

    /** Where an article's web page is served: articles/<customer>/<catalog>/<ref>.html. */
    static String articlePath(String customer, long catalog, String ref) {
        return "articles/" + customer + "/" + catalog + "/" + ref + ".html";
    }

    /** An article's web page (title, author, images, body; image URLs absolute); null for no such article. */
    String articlePage(String path, String baseUrl) {
        for (Map<String, Object> issue : issues) {
            for (Map<String, Object> article : list(issue, "articles")) {
                if (!path.equals(articlePath(str(issue, "customer"), num(issue, "catalog"), str(article, "ref")))) continue;
                StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                        .append(escape(str(article, "title"))).append("</title></head><body><article><h1>")
                        .append(escape(str(article, "title"))).append("</h1><p>").append(escape(str(article, "author"))).append("</p>");
                for (Map<String, Object> image : list(article, "images")) {
                    html.append("<figure><img src=\"").append(escape(baseUrl + str(image, "url"))).append("\" width=\"")
                            .append(num(image, "width")).append("\" height=\"").append(num(image, "height"))
                            .append("\"><figcaption>").append(escape(str(image, "caption"))).append("</figcaption></figure>");
                }
                return html.append(str(article, "body")).append("</article></body></html>\n").toString();
            }
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- plumbing

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> load(String name) {
        try {
            return (List<Map<String, Object>>) integers(JSON.fromJson(new String(resource(name), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static byte[] resource(String name) {
        try (InputStream in = ServerData.class.getResourceAsStream("data/" + name)) {
            if (in == null) throw new IllegalStateException("missing data file " + name);
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Moshi reads every number as a double; whole numbers become longs so they are written back as 101, not 101.0. */
    @SuppressWarnings("unchecked")
    private static Object integers(Object value) {
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) return ((Double) value).longValue();
        if (value instanceof List) ((List<Object>) value).replaceAll(ServerData::integers);
        if (value instanceof Map) ((Map<String, Object>) value).replaceAll((k, v) -> integers(v));
        return value;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> map, String key) {
        return (List<Map<String, Object>>) map.get(key);
    }

    private static String str(Map<String, Object> map, String key) {
        return (String) map.get(key);
    }

    private static long num(Map<String, Object> map, String key) {
        return ((Number) map.get(key)).longValue();
    }

    // ---- videos (the YouTube Data API's playlistItems list)

    private final List<Map<String, Object>> playlists = load("videos.json");

    /** The playlist's first max videos as YouTube's playlistItems list answers them (thumbnail URLs absolute); null for an unknown playlist. */
    Map<String, Object> playlistItems(String playlistId, int max, String baseUrl) {
        for (Map<String, Object> playlist : playlists) {
            if (!str(playlist, "playlistId").equals(playlistId)) continue;
            List<Map<String, Object>> videos = list(playlist, "videos");
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < videos.size() && i < max; i++) {
                Map<String, Object> video = videos.get(i);
                String thumbnail = baseUrl + "files/videos/" + str(video, "videoId") + ".png";
                items.add(map("kind", "youtube#playlistItem", "snippet", map(
                        "publishedAt", str(video, "publishedAt"),
                        "title", str(video, "title"),
                        "description", str(video, "description"),
                        "thumbnails", map("default", map("url", thumbnail, "width", 120, "height", 90),
                                "medium", map("url", thumbnail, "width", 320, "height", 180),
                                "high", map("url", thumbnail, "width", 480, "height", 360)),
                        "position", i,
                        "resourceId", map("kind", "youtube#video", "videoId", str(video, "videoId")))));
            }
            // The answer never carries a nextPageToken, so a playlist longer than max cannot be
            // paged. YouTube's answer adds one whenever more items remain.
            return map("kind", "youtube#playlistItemListResponse",
                    "pageInfo", map("totalResults", videos.size(), "resultsPerPage", items.size()), "items", items);
        }
        return null;
    }

    /** Whether the path is the thumbnail of a video of a playlist (files/videos/<videoId>.png). */
    boolean isVideoThumbnail(String path) {
        for (Map<String, Object> playlist : playlists) {
            for (Map<String, Object> video : list(playlist, "videos")) {
                if (path.equals("files/videos/" + str(video, "videoId") + ".png")) return true;
            }
        }
        return false;
    }

    // ---- Sharing

    /** The e-mail text sharing an article: title, summary and link (as in the RSS feed); null for no such article. */
    Map<String, Object> shareEmail(String customer, long catalog, String ref, String baseUrl) {
        Map<String, Object> issue = issue(customer, catalog);
        if (issue == null) return null;
        for (Map<String, Object> article : list(issue, "articles")) {
            if (str(article, "ref").equals(ref)) {
                String link = baseUrl + "api/catalog?customer=" + customer + "&catalog=" + catalog + "#" + ref;
                String summary = str(article, "summary") == null ? "" : str(article, "summary");
                return map("content", str(article, "title") + "\n\n" + summary + "\n\n" + link);
            }
        }
        return null;
    }

    /** The token a shared link carries: a hash of customer and article. */
    static String shareToken(String customer, String ref) {
        return Integer.toHexString((customer + "/" + ref).hashCode());
    }

    // ---- Pull notifications, push registrations and ad packages

    private final List<Map<String, Object>> notices = load("notices.json");
    private final List<Map<String, Object>> ads = load("ads.json");
    private final Map<String, List<String>> pushRegistrations = new ConcurrentHashMap<>();

    /** The newest notice ({id, message}) with an id above the given one; null when there is none. */
    Map<String, Object> noticeAfter(long id) {
        Map<String, Object> newest = null;
        for (Map<String, Object> notice : notices) {
            if (num(notice, "id") > id && (newest == null || num(notice, "id") > num(newest, "id"))) newest = notice;
        }
        return newest;
    }

    /** Keeps the titles the token gets push messages for; no titles unregisters it. */
    void registerPush(String token, List<String> customers) {
        if (customers.isEmpty()) pushRegistrations.remove(token);
        else pushRegistrations.put(token, List.copyOf(customers));
    }

    List<String> pushTitles(String token) {
        return pushRegistrations.getOrDefault(token, List.of());
    }

    /** The ad package of the titles: the ads of each of them. */
    Map<String, Object> adPackage(List<String> customers) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> ad : ads) {
            if (customers.contains(str(ad, "customer"))) result.add(ad);
        }
        return map("titles", customers, "ads", result);
    }

    // ---- narrated articles (the issues of data/narrated.json have every article read aloud)

    static final int WORDS_PER_MINUTE = 150;

    private final List<Map<String, Object>> narrated = load("narrated.json");

    /** The narrated articles of the issue (none when it is not narrated): parts are paragraphs, the length follows the words. */
    Map<String, Object> narratedArticles(Map<String, Object> issue) {
        List<Object> articles = new ArrayList<>();
        if (isNarrated(issue)) {
            for (Map<String, Object> article : list(issue, "articles")) {
                String body = str(article, "body");
                int words = body.replaceAll("<[^>]*>", " ").trim().split("\\s+").length;
                List<Map<String, Object>> images = list(article, "images");
                articles.add(map("id", article.get("ref"), "title", article.get("title"), "subtitle", article.get("author"),
                        "description", article.get("summary"), "sliceCount", body.split("<p>", -1).length - 1,
                        "duration", words * 60_000L / WORDS_PER_MINUTE, "url", "files/narrated/" + article.get("ref") + ".mp3",
                        "imageUrl", images.isEmpty() ? null : images.get(0).get("url"),
                        "customer", issue.get("customer"), "catalog", issue.get("catalog")));
            }
        }
        return map("articles", articles);
    }

    /** The audio of a narrated article; null when no narrated issue has an article with that ref. */
    byte[] narration(String ref) {
        for (Map<String, Object> issue : issues) {
            if (!isNarrated(issue)) continue;
            for (Map<String, Object> article : list(issue, "articles")) {
                if (str(article, "ref").equals(ref)) return noise(ref);
            }
        }
        return null;
    }

    private boolean isNarrated(Map<String, Object> issue) {
        for (Map<String, Object> entry : narrated) {
            if (str(entry, "customer").equals(str(issue, "customer")) && num(entry, "catalog") == num(issue, "catalog")) return true;
        }
        return false;
    }
}
