/*
 * Answers every request the app sends through it as its HTTP proxy, routing on host and path.
 * Generated one-colour PNGs go to the image host, and HTML pages go to /pages/ paths. Sport calls
 * go to SportApi. News, YouTube and Twitter answers are built from JSON files read once in the
 * constructor. Every time it returns is an offset in minutes before the server's start, or after a
 * match kickoff. Requests no branch matches get 404, and exceptions get 500.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for every server the app calls: the sport API, the news API, YouTube search, Twitter
 * list timelines, the web pages the app opens and the images it shows, all answered from the
 * files in stubs/server/data. The app reaches it as its HTTP proxy
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=port), so it sees absolute URLs and Host headers.
 */
public class StubServer implements HttpHandler {

    static final Path DATA = Paths.get("stubs", "server", "data");

    final long start = System.currentTimeMillis();
    final SportApi sport;
    final JsonArray categories, articles, videos;
    final JsonObject tweets;
    final Map<Integer, JsonObject> channels = new HashMap<>();

    StubServer() throws Exception {
        sport = new SportApi(this);
        categories = read("categories.json").getAsJsonArray();
        articles = read("articles.json").getAsJsonArray();
        videos = read("videos.json").getAsJsonArray();
        tweets = read("tweets.json").getAsJsonObject();
        for (JsonElement c : categories)
            for (JsonElement ch : c.getAsJsonObject().getAsJsonObject("Channels").getAsJsonArray("ALL"))
                channels.put(ch.getAsJsonObject().get("Id").getAsInt(), ch.getAsJsonObject());
    }

    /**
     * Starts a server on 127.0.0.1 (port 0: any free port), with match times placed around now, and
     * returns its port.
     */
    public static int start(int port) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new StubServer());
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server on 127.0.0.1:" + port + "; run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port);
    }

    JsonElement read(String name) throws IOException {
        return new JsonParser().parse(new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8));
    }

    static String iso(long millis) {
        return Instant.ofEpochMilli(millis - millis % 1000).toString();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host").replaceAll(":.*", "");
            String path = uri.getPath();
            Map<String, String> query = query(uri.getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            long now = System.currentTimeMillis();
            JsonElement answer = null;
            if (host.equals("img.example")) {
                send(exchange, 200, "image/png", png(path));
                return;
            } else if (path.startsWith("/pages/")) {
                send(exchange, 200, "text/html; charset=utf-8", page(path, query, now).getBytes(StandardCharsets.UTF_8));
                return;
            } else if (host.equals("api.matchfeed.example") && path.startsWith("/api/")) {
                answer = sport.answer(path.substring(5), body.isEmpty() ? new JsonObject() : new JsonParser().parse(body).getAsJsonObject(), now);
            } else if (host.equals("api.newsfeed.example")) {
                answer = news(path, body);
            } else if (host.equals("www.googleapis.com") && path.equals("/youtube/v3/search")) {
                answer = youtube(query, now);
            } else if (host.equals("api.twitter.com") && path.equals("/1.1/lists/statuses.json")) {
                answer = tweets(query);
            }
            if (answer == null)
                send(exchange, 404, "text/plain", ("no " + uri).getBytes(StandardCharsets.UTF_8));
            else
                send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return query;
    }

    // ---- news: categories, headlines by channels newest first, article details ----

    JsonElement news(String path, String body) {
        if (path.equals("/json/sp_recommended_channels.json"))
            return categories;
        if (path.equals("/api/article/headlines")) {
            JsonObject req = new JsonParser().parse(body).getAsJsonObject();
            List<Integer> wanted = new ArrayList<>();
            if (req.has("channels"))
                req.getAsJsonArray("channels").forEach(c -> wanted.add(c.getAsInt()));
            long older = req.has("olderThanId") ? req.get("olderThanId").getAsLong() : Long.MAX_VALUE;
            long newer = req.has("newerThanId") ? req.get("newerThanId").getAsLong() : Long.MIN_VALUE;
            int max = req.has("maxArticles") ? req.get("maxArticles").getAsInt() : 20;
            boolean breaking = req.has("breakingNewsOnly") && req.get("breakingNewsOnly").getAsBoolean();
            JsonArray page = new JsonArray();
            for (int i = articles.size() - 1; i >= 0 && page.size() < max; i--) {
                JsonObject a = articles.get(i).getAsJsonObject();
                long id = a.get("id").getAsLong();
                if ((req.has("channels") && !wanted.contains(a.get("ch").getAsInt())) || id >= older || id <= newer
                        || breaking && !a.has("brk"))
                    continue;
                page.add(article(a, false));
            }
            return page;
        }
        if (path.startsWith("/api/article/details/"))
            for (JsonElement a : articles)
                if (path.endsWith("/" + a.getAsJsonObject().get("id").getAsString()))
                    return article(a.getAsJsonObject(), true);
        return null;
    }

    JsonObject article(JsonObject a, boolean details) {
        JsonObject o = new JsonObject(), channel = channels.get(a.get("ch").getAsInt());
        String id = a.get("id").getAsString();
        o.addProperty("IdStr", id);
        o.addProperty("ChannelId", a.get("ch").getAsInt());
        o.addProperty("IsBreakingNews", a.has("brk"));
        o.addProperty("HasText", a.has("x"));
        o.addProperty("PublisherName", channel.get("Name").getAsString());
        o.addProperty("PublisherImgUrl", channel.get("ImageUrl").getAsString());
        o.addProperty("Title", a.get("t").getAsString());
        o.addProperty("Summary", a.get("s").getAsString());
        o.addProperty("PubDate", iso(start - a.get("ago").getAsLong() * 60000L));
        o.addProperty("Url", "http://api.newsfeed.example/pages/article.html?id=" + id);
        if (a.has("img")) {
            o.addProperty("PosterUrl", "http://img.example/news/" + id + ".png");
            o.addProperty("PosterWidth", "640");
            o.addProperty("PosterHeight", "360");
        }
        if (a.has("vid"))
            o.addProperty("VideoUrl", "http://www.youtube.com/watch?v=" + a.get("vid").getAsString());
        if (details && a.has("x"))
            o.addProperty("Text", a.get("x").getAsString());
        return o;
    }

    // ---- YouTube search: every word of three letters or more of q in the title or description ----

    JsonObject youtube(Map<String, String> query, long now) {
        // Each word of q that has three letters or more must appear as a lower-case substring of
        // the title plus description, unlike the YouTube Data API, whose search does not work as
        // this substring test.
        List<String> words = new ArrayList<>();
        for (String w : query.getOrDefault("q", "").toLowerCase(Locale.ROOT).split("\\s+"))
            if (w.length() >= 3)
                words.add(w);
        long after = query.containsKey("publishedAfter") ? Instant.parse(query.get("publishedAfter")).toEpochMilli() : Long.MIN_VALUE;
        boolean live = "live".equals(query.get("eventType"));
        int max = Integer.parseInt(query.getOrDefault("maxResults", "5"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : videos) {
            JsonObject v = e.getAsJsonObject();
            String text = (v.get("t").getAsString() + " " + v.get("dsc").getAsString()).toLowerCase(Locale.ROOT);
            long published = published(v);
            if (published <= now && published >= after && (!live || v.has("live")) && words.stream().allMatch(text::contains))
                found.add(v);
        }
        // Results always come newest first, and the order and pageToken parameters are ignored,
        // whereas the YouTube Data API ranks search results by relevance unless order says
        // otherwise.
        found.sort((a, b) -> Long.compare(published(b), published(a)));
        JsonArray items = new JsonArray();
        for (JsonObject v : found.subList(0, Math.min(max, found.size()))) {
            String id = v.get("id").getAsString();
            JsonObject item = new JsonObject(), vid = new JsonObject(), snippet = new JsonObject(), thumbnails = new JsonObject();
            item.addProperty("kind", "youtube#searchResult");
            item.addProperty("etag", Integer.toHexString(id.hashCode()));
            vid.addProperty("kind", "youtube#video");
            vid.addProperty("videoId", id);
            item.add("id", vid);
            snippet.addProperty("publishedAt", iso(published(v)));
            snippet.addProperty("title", v.get("t").getAsString());
            snippet.addProperty("description", v.get("dsc").getAsString());
            snippet.addProperty("channelTitle", v.get("c").getAsString());
            snippet.addProperty("liveBroadcastContent", v.has("live") ? "live" : "none");
            for (String size : new String[]{"default", "medium", "high"}) {
                JsonObject t = new JsonObject();
                t.addProperty("url", "http://img.example/yt/" + id + "/" + size + ".png");
                thumbnails.add(size, t);
            }
            snippet.add("thumbnails", thumbnails);
            item.add("snippet", snippet);
            items.add(item);
        }
        // The response holds only kind and items, without the pageInfo and nextPageToken fields
        // the YouTube Data API returns.
        JsonObject o = new JsonObject();
        o.addProperty("kind", "youtube#searchListResponse");
        o.add("items", items);
        return o;
    }

    long published(JsonObject v) {
        return v.has("match") ? sport.kickoffs.get(v.get("match").getAsLong()) + v.get("after").getAsLong() * 60000L
                : start - v.get("ago").getAsLong() * 60000L;
    }

    // ---- Twitter list timeline, newest first ----

    JsonArray tweets(Map<String, String> query) {
        JsonArray list = new JsonArray();
        JsonObject data = tweets.getAsJsonObject(query.get("owner_screen_name") + "/" + query.get("slug"));
        // An unknown owner and slug pair gives an empty array here, where the Twitter API answers
        // with an error.
        if (data == null)
            return list;
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        List<JsonArray> all = new ArrayList<>();
        data.getAsJsonArray("tweets").forEach(t -> all.add(t.getAsJsonArray()));
        all.sort(Comparator.comparing(t -> t.get(1).getAsLong()));
        // Without count, every stored tweet is returned, whereas Twitter's lists/statuses endpoint
        // returns 20 by default.
        int count = Integer.parseInt(query.getOrDefault("count", "" + all.size()));
        for (JsonArray t : all.subList(0, Math.min(count, all.size()))) {
            JsonObject tweet = new JsonObject(), user = new JsonObject();
            long created = start - t.get(1).getAsLong() * 60000L;
            // Only the numeric id is set, without the id_str string that Twitter API tweets also
            // carry.
            tweet.addProperty("id", created / 1000 * 100 + Math.abs(t.get(0).getAsString().hashCode()) % 100);
            tweet.addProperty("text", t.get(0).getAsString());
            tweet.addProperty("created_at", format.format(new Date(created)));
            user.addProperty("name", data.get("name").getAsString());
            user.addProperty("screen_name", query.get("owner_screen_name"));
            tweet.add("user", user);
            list.add(tweet);
        }
        return list;
    }

    // ---- pages: comments and their counts, match and article pages, video pages the match extras name ----

    String page(String path, Map<String, String> query, long now) {
        String id = query.getOrDefault("id", ""), title = query.getOrDefault("title", path.substring(7));
        String body = "<p>" + id + "</p>";
        if (path.equals("/pages/comments.html")) {
            title = "التعليقات";
            body = "<p>" + (comments(id) == 0 ? "لا توجد تعليقات بعد على " + id : "عدد التعليقات على " + id + ": " + comments(id))
                    + "</p><form><textarea></textarea><button>أرسل</button></form>";
        } else if (path.equals("/pages/count.html")) {
            title = String.valueOf(comments(id));
        } else if (path.equals("/pages/article.html")) {
            for (JsonElement a : articles)
                if (a.getAsJsonObject().get("id").getAsString().equals(id)) {
                    title = a.getAsJsonObject().get("t").getAsString();
                    body = "<p>" + a.getAsJsonObject().get("s").getAsString() + "</p>"
                            + (a.getAsJsonObject().has("x") ? "<p>" + a.getAsJsonObject().get("x").getAsString() + "</p>" : "");
                }
        } else if (path.equals("/pages/match.html") || path.equals("/pages/video.html")) {
            JsonObject f = sport.fixtures.containsKey(parse(id)) ? sport.fixture(parse(id), now, false) : null;
            if (f != null) {
                title = f.getAsJsonObject("home_team").get("team_name_ar").getAsString() + " " + f.get("home_team_score") + " - "
                        + f.get("away_team_score") + " " + f.getAsJsonObject("away_team").get("team_name_ar").getAsString();
                if (path.equals("/pages/video.html")) {
                    title = "ملخص " + query.getOrDefault("n", "1") + ": " + title;
                    body = "<video poster=\"http://img.example/videos/" + id + "-" + query.getOrDefault("n", "1") + ".png\" controls>\n"
                            + "<source src=\"http://img.example/videos/" + id + ".mp4\" type=\"video/mp4\">\n</video>";
                }
            }
        }
        return "<!DOCTYPE html>\n<html dir=\"rtl\">\n<head>\n<meta charset=\"utf-8\">\n<title>" + title + "</title>\n</head>\n<body>\n<h1>"
                + title + "</h1>\n" + body + "\n</body>\n</html>\n";
    }

    /** The thread's comment count: the article's "cm", else none. */
    int comments(String id) {
        for (JsonElement a : articles)
            if (a.getAsJsonObject().get("id").getAsString().equals(id) && a.getAsJsonObject().has("cm"))
                return a.getAsJsonObject().get("cm").getAsInt();
        return 0;
    }

    static long parse(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // ---- images: a 48x48 PNG in one colour drawn from the path ----

    static byte[] png(String path) throws IOException {
        int size = 48, rgb = path.hashCode() & 0xffffff | 0x404040;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < size; y++) {
                z.write(0);
                for (int x = 0; x < size; x++) {
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int32(out, data.length);
        out.write(t);
        out.write(data);
        int32(out, crc.getValue());
    }

    static void int32(ByteArrayOutputStream out, long v) {
        out.write((int) (v >> 24));
        out.write((int) (v >> 16));
        out.write((int) (v >> 8));
        out.write((int) v);
    }
}
