// Replacement server for the app's network: feeds.example, graph.facebook.com, www.googleapis.com and api.twitter.com.
package gov.ca.dmv.stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Answers on 127.0.0.1 port 80 (http) and 443 (https), by the Host header, computing each reply from the files in
 * {@code -Dserver.data} (default stubs/server/data) and the request. TLS uses the PKCS12 key in
 * {@code -Dserver.keystore} (default target/tls/server.p12, password changeit) through the JDK's SunJSSE.
 * <p>
 * A plain socket server rather than com.sun.net.httpserver, which refuses the raw "{", "|" of the Graph API query.
 * One request per connection. Its state lives in the system properties, so it is one per JVM even when Robolectric's
 * sandboxes load this class again.
 */
public final class ReplacementServer {

    /** Request paths (without query) answered with 500 while listed, so that tests can see the Retry snackbars. */
    @SuppressWarnings("unchecked")
    public static final Set<String> failPaths = (Set<String>) System.getProperties()
            .computeIfAbsent("server.failPaths", k -> ConcurrentHashMap.newKeySet());

    private static final String SOCKETS = "server.sockets", TLS = "server.tls";
    private static final Pattern YT_THUMB = Pattern.compile("/m7/yt/([\\w-]+)\\.png");

    private final Path data = Paths.get(System.getProperty("server.data", "stubs/server/data"));
    private final Properties config = new Properties();

    private ReplacementServer() throws IOException {
        config.load(new StringReader(Files.readString(data.resolve("config.properties"))));
    }

    /** Starts the server once per JVM (later calls do nothing); tests call it in @Before. */
    public static void start() throws Exception {
        Properties p = System.getProperties();
        synchronized (p) {
            if (p.containsKey(SOCKETS)) return;
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("server.keystore", "target/tls/server.p12")))) {
                keys.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keys, "changeit".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(kmf.getKeyManagers(), null, null);
            // The JDK's TLS classes read their EC curves once, through the first provider. Robolectric puts
            // Conscrypt first, which refuses some of those curves and so breaks them for the whole JVM: they are
            // loaded here (by making an engine) with the providers before the JDK's own set aside for a moment.
            Provider[] providers = Security.getProviders();
            int own = 0;
            while (!providers[own].getName().equals("SUN")) Security.removeProvider(providers[own++].getName());
            try {
                context.createSSLEngine();
            } finally {
                for (int i = own - 1; i >= 0; i--) Security.insertProviderAt(providers[i], 1);
            }
            p.put(TLS, context);
            ReplacementServer server = new ReplacementServer();
            ServerSocket http = listen(80), https = listen(443);
            p.put(SOCKETS, List.of(http, https));
            server.acceptLoop(http, false);
            server.acceptLoop(https, true);
        }
    }

    /** Runs the server alone (from the project root, with org.json from android-all on the classpath) until killed. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("ReplacementServer on 127.0.0.1:80 and :443, data " + System.getProperty("server.data", "stubs/server/data"));
        Thread.currentThread().join();
    }

    private static ServerSocket listen(int port) throws IOException {
        ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), port));
        return s;
    }

    private void acceptLoop(ServerSocket listener, boolean tls) {
        daemon(() -> {
            while (!listener.isClosed()) {
                try {
                    Socket s = listener.accept();
                    daemon(() -> handle(s, tls));
                } catch (IOException e) {
                    // a failed accept: wait for the next connection
                }
            }
        });
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "ReplacementServer");
        t.setDaemon(true);
        t.start();
    }

    //==============================================================================================
    // HTTP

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

    private void handle(Socket raw, boolean tls) {
        try (Socket s = tls ? secure(raw) : raw) {
            s.setSoTimeout(20000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            // The method in the request line is never checked, so every method gets the reply a
            // GET would, and a request body is never read.
            String[] requestLine = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                int colon = h.indexOf(':');
                headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
            }
            String target = requestLine[1];
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            Map<String, String> query = new HashMap<>();
            if (q >= 0) {
                for (String pair : target.substring(q + 1).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) query.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
                }
            }
            String host = headers.getOrDefault("host", "").replaceFirst(":\\d+$", "");
            Reply reply;
            try {
                // A listed path fails on every host alike, since failPaths holds bare paths with
                // no host.
                reply = failPaths.contains(path) ? text(500, "text/plain", "Failing on purpose: " + path) : answer(host, path, query, headers);
            } catch (Exception e) {
                e.printStackTrace();
                reply = text(500, "text/plain", e.toString());
            }
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 " + reply.status + " " + reason(reply.status) + "\r\nContent-Type: " + reply.type
                    + "\r\nContent-Length: " + reply.body.length + "\r\nConnection: close\r\n\r\n").getBytes(ISO_8859_1));
            if (!"HEAD".equals(requestLine[0])) out.write(reply.body);
            out.flush();
        } catch (Exception e) {
            // client went away or bad request line: nothing to answer
        }
    }

    private static Socket secure(Socket raw) throws IOException {
        SSLContext context = (SSLContext) System.getProperties().get(TLS);
        SSLSocket s = (SSLSocket) context.getSocketFactory().createSocket(raw, null, raw.getPort(), true);
        s.setUseClientMode(false);
        return s;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) throw new IOException("end of stream");
            if (c != '\r') line.write(c);
        }
        return line.toString(ISO_8859_1);
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            default: return "Internal Server Error";
        }
    }

    private static Reply text(int status, String type, String body) {
        return new Reply(status, type + "; charset=UTF-8", body.getBytes(UTF_8));
    }

    private static Reply json(int status, Object body) {
        return text(status, "application/json", body.toString());
    }

    private JSONObject load(String file) throws Exception {
        return new JSONObject(Files.readString(data.resolve(file)));
    }

    private Reply answer(String host, String path, Map<String, String> q, Map<String, String> headers) throws Exception {
        switch (host) {
            case "feeds.example": return feeds(path);
            case "graph.facebook.com": return facebook(path, q);
            case "www.googleapis.com": return youtube(path, q);
            case "api.twitter.com": return twitter(path, q, headers.getOrDefault("authorization", ""));
            default: return text(404, "text/plain", "Unknown host " + host);
        }
    }

    //==============================================================================================
    // feeds.example: files under data/feeds; "<path>.size" gives a body of that many bytes (the handbooks);
    // images.txt lists generated PNGs ("path width height"), and /m7/yt/<id>.png is a thumbnail of a known YouTube id.

    private Reply feeds(String path) throws Exception {
        Path file = data.resolve("feeds" + path);
        String ext = path.substring(path.lastIndexOf('.') + 1);
        String type = Map.of("json", "application/json; charset=UTF-8", "txt", "text/plain; charset=UTF-8", "csv", "text/plain; charset=UTF-8",
                "html", "text/html; charset=UTF-8", "pdf", "application/pdf").getOrDefault(ext, "application/octet-stream");
        if (Files.isRegularFile(file)) return new Reply(200, type, Files.readAllBytes(file));
        Path size = data.resolve("feeds" + path + ".size");
        if (Files.isRegularFile(size)) {
            // The body is the PDF signature followed by zeros up to the size in the file, so it
            // has a PDF's length and first bytes but no content. For example, a file holding
            // 2000000 gives 9 header bytes and 1999991 zero bytes. A size below 9 makes the copy
            // throw, and handle turns that into a 500.
            byte[] body = new byte[Integer.parseInt(Files.readString(size).trim())];
            byte[] head = "%PDF-1.4\n".getBytes(ISO_8859_1);
            System.arraycopy(head, 0, body, 0, head.length);
            return new Reply(200, type, body);
        }
        for (String line : Files.readAllLines(data.resolve("images.txt"))) {
            String[] f = line.split(" ");
            if (f[0].equals(path)) return new Reply(200, "image/png", png(Integer.parseInt(f[1]), Integer.parseInt(f[2]), path.hashCode()));
        }
        Matcher m = YT_THUMB.matcher(path);
        if (m.matches() && Files.readString(data.resolve("youtube.json")).contains("\"" + m.group(1) + "\"")) {
            return new Reply(200, "image/png", png(48, 36, path.hashCode()));
        }
        return text(404, "text/html", "<h1>404 Not Found</h1>");
    }

    /** A PNG of one colour (from the hash), 8-bit RGB. */
    private static byte[] png(int width, int height, int hash) throws IOException {
        int rgb = (hash & 0x7f7f7f) + 0x404040;
        byte[] rows = new byte[(width * 3 + 1) * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * (width * 3 + 1) + 1 + x * 3;
                rows[i] = (byte) (rgb >> 16);
                rows[i + 1] = (byte) (rgb >> 8);
                rows[i + 2] = (byte) rgb;
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            z.write(rows);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        new DataOutputStream(ihdr).writeInt(width);
        new DataOutputStream(ihdr).writeInt(height);
        ihdr.write(new byte[] {8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return bytes.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] content) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(ISO_8859_1));
        crc.update(content);
        out.writeInt(content.length);
        out.write(type.getBytes(ISO_8859_1));
        out.write(content);
        out.writeInt((int) crc.getValue());
    }

    //==============================================================================================
    // graph.facebook.com: GET /v2.8/<page>?fields=... (page fields, posts.limit(n) first page) and
    // GET /v2.8/<page>/posts?limit=n&after=<cursor> (later pages); data/facebook.json.

    private Reply facebook(String path, Map<String, String> q) throws Exception {
        String token = q.get("access_token");
        if (!config.getProperty("facebook.token").equals(token)) {
            return json(400, new JSONObject().put("error", new JSONObject()
                    .put("message", token == null ? "An access token is required to request this resource." : "Invalid OAuth access token.")
                    .put("type", "OAuthException").put("code", 190)));
        }
        JSONObject fb = load("facebook.json");
        JSONObject page = fb.getJSONObject("page");
        Matcher m = Pattern.compile("/v2\\.8/([^/]+)(/posts)?").matcher(path);
        if (!m.matches() || !(m.group(1).equals(page.getString("id")) || m.group(1).equalsIgnoreCase(page.getString("username")))) {
            return json(404, new JSONObject().put("error", new JSONObject()
                    .put("message", "(#803) Some of the aliases you requested do not exist: " + path.replaceFirst("^/v2\\.8/", ""))
                    .put("type", "OAuthException").put("code", 803)));
        }
        String fields = q.getOrDefault("fields", m.group(2) != null ? "" : "id,name");
        Matcher limit = Pattern.compile("posts\\.limit\\((\\d+)\\)").matcher(fields);
        int size = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : limit.find() ? Integer.parseInt(limit.group(1)) : fb.getInt("pageSize");

        // One page of posts after the cursor (the base64 of the last post id of the page before).
        JSONArray posts = fb.getJSONArray("posts");
        String after = q.containsKey("after") ? new String(Base64.getUrlDecoder().decode(q.get("after")), UTF_8) : null;
        int from = 0;
        for (int i = 0; after != null && i < posts.length(); i++) {
            if (posts.getJSONObject(i).getString("id").equals(after)) from = i + 1;
        }
        int to = Math.min(from + size, posts.length());
        JSONArray pageData = new JSONArray();
        for (int i = from; i < to; i++) pageData.put(posts.get(i));
        JSONObject paging = new JSONObject();
        // Only a next link is given, and only while posts remain, whereas the Graph API's paging
        // also carries cursors and a previous link. For example, with 12 posts and size 5, the
        // first page holds posts 0 to 4 with a cursor of post 4, the second holds 5 to 9, and the
        // third holds 10 and 11 with empty paging.
        if (to < posts.length()) {
            paging.put("next", "https://graph.facebook.com/v2.8/" + page.getString("id") + "/posts?access_token="
                    + URLEncoder.encode(token, UTF_8) + "&limit=" + size + "&after=" + cursor(posts, to - 1));
        }
        JSONObject edge = new JSONObject().put("data", pageData).put("paging", paging);
        if (m.group(2) != null) return json(200, edge);

        // The page's fields named at the top level of "fields" (e.g. "picture.height(961)" names picture).
        JSONObject reply = new JSONObject().put("id", page.getString("id"));
        int depth = 0, start = 0;
        for (int i = 0; i <= fields.length(); i++) {
            char c = i < fields.length() ? fields.charAt(i) : ',';
            if (c == '{' || c == '(') depth++;
            else if (c == '}' || c == ')') depth--;
            else if (c == ',' && depth == 0) {
                // Only the top-level name counts: picture.height(961) returns the stored picture
                // value unchanged, and sub-fields in braces or parentheses other than posts.limit
                // are not applied, where the Graph API shapes the value by them. The username
                // field is never returned, even when it is asked for.
                String name = fields.substring(start, i).split("[.{(]")[0];
                start = i + 1;
                if (name.equals("posts")) reply.put("posts", edge);
                else if (page.has(name) && !name.equals("username")) reply.put(name, page.get(name));
            }
        }
        return json(200, reply);
    }

    private static String cursor(JSONArray posts, int index) throws Exception {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(posts.getJSONObject(index).getString("id").getBytes(UTF_8));
    }

    //==============================================================================================
    // www.googleapis.com: YouTube Data API v3 channels / playlists / playlistItems lists; data/youtube.json.

    private Reply youtube(String path, Map<String, String> q) throws Exception {
        String key = q.get("key");
        if (key == null) return googleError(403, "forbidden", "The request is missing a valid API key.");
        if (!key.equals(config.getProperty("youtube.key"))) return googleError(400, "keyInvalid", "API key not valid. Please pass a valid API key.");
        JSONArray channels = load("youtube.json").getJSONArray("channels");
        JSONArray items = new JSONArray();
        // The part parameter is not read: channels always answer with the id alone, and the other
        // two lists always include the snippet. The YouTube Data API requires part and returns
        // only the parts it names.
        switch (path) {
            case "/youtube/v3/channels":
                for (int c = 0; c < channels.length(); c++) {
                    JSONObject ch = channels.getJSONObject(c);
                    if (ch.getString("username").equalsIgnoreCase(q.getOrDefault("forUsername", "")) || ch.getString("id").equals(q.get("id"))) {
                        items.put(new JSONObject().put("id", ch.getString("id")));
                    }
                }
                break;
            case "/youtube/v3/playlists":
                for (int c = 0; c < channels.length(); c++) {
                    JSONObject ch = channels.getJSONObject(c);
                    if (!ch.getString("id").equals(q.get("channelId"))) continue;
                    JSONArray lists = ch.getJSONArray("playlists");
                    for (int l = 0; l < lists.length(); l++) {
                        JSONObject pl = lists.getJSONObject(l);
                        String thumbId = pl.getJSONArray("videos").getJSONObject(0).getString("id");
                        items.put(new JSONObject().put("id", pl.getString("id")).put("snippet", snippet(ch, pl, thumbId)));
                    }
                }
                break;
            case "/youtube/v3/playlistItems":
                JSONObject ch = null, pl = null;
                for (int c = 0; c < channels.length(); c++) {
                    JSONArray lists = channels.getJSONObject(c).getJSONArray("playlists");
                    for (int l = 0; l < lists.length(); l++) {
                        if (lists.getJSONObject(l).getString("id").equals(q.get("playlistId"))) {
                            ch = channels.getJSONObject(c);
                            pl = lists.getJSONObject(l);
                        }
                    }
                }
                if (pl == null) return googleError(404, "playlistNotFound", "The playlist identified with the request's <code>playlistId</code> parameter cannot be found.");
                JSONArray videos = pl.getJSONArray("videos");
                for (int v = 0; v < videos.length(); v++) {
                    JSONObject video = videos.getJSONObject(v);
                    String id = Base64.getEncoder().encodeToString((pl.getString("id") + "." + video.getString("id")).getBytes(UTF_8));
                    items.put(new JSONObject().put("id", id).put("snippet", snippet(ch, video, video.getString("id"))
                            .put("playlistId", pl.getString("id")).put("position", v)
                            .put("resourceId", new JSONObject().put("videoId", video.getString("id")))));
                }
                break;
            default:
                return googleError(404, "notFound", "Not Found");
        }
        // Only the first maxResults items are returned, at most 50 and 5 when absent, and a value
        // that is not a number gives a 500. No nextPageToken or pageInfo is sent, unlike the
        // YouTube Data API, so later items cannot be reached.
        int max = Math.min(50, Integer.parseInt(q.getOrDefault("maxResults", "5")));
        JSONArray page = new JSONArray();
        for (int i = 0; i < Math.min(max, items.length()); i++) page.put(items.get(i));
        return json(200, new JSONObject().put("items", page));
    }

    /** The snippet of a playlist or video entry of the data, its thumbnails those of thumbId. */
    private static JSONObject snippet(JSONObject channel, JSONObject entry, String thumbId) throws Exception {
        // Thumbnails point at feeds.example rather than YouTube's image host and give only the
        // high size. The image served there is 48 by 36 pixels, whatever width and height are
        // listed.
        String url = "http://feeds.example/m7/yt/" + thumbId + ".png";
        return new JSONObject().put("publishedAt", entry.getString("publishedAt")).put("channelId", channel.getString("id"))
                .put("title", entry.getString("title")).put("description", entry.optString("description"))
                .put("thumbnails", new JSONObject().put("high", new JSONObject().put("url", url).put("width", 480).put("height", 360)))
                .put("channelTitle", channel.getString("title"));
    }

    private static Reply googleError(int code, String reason, String message) throws Exception {
        return json(code, new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)
                .put("errors", new JSONArray().put(new JSONObject().put("domain", "global").put("reason", reason).put("message", message)))));
    }

    //==============================================================================================
    // api.twitter.com: GET /1.1/statuses/user_timeline.json; data/twitter.json.

    private Reply twitter(String path, Map<String, String> q, String authorization) throws Exception {
        // Only the consumer key inside an OAuth header is compared, and no signature, nonce,
        // timestamp or token is checked. The Twitter API requires a full OAuth 1.0a signature or
        // an app bearer token.
        Matcher key = Pattern.compile("oauth_consumer_key=\"([^\"]*)\"").matcher(authorization);
        if (!authorization.startsWith("OAuth ") || !key.find() || !key.group(1).equals(config.getProperty("twitter.key"))) {
            return json(401, new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("code", 32).put("message", "Could not authenticate you."))));
        }
        JSONObject tw = load("twitter.json");
        JSONObject users = tw.getJSONObject("users");
        String screenName = q.getOrDefault("screen_name", "");
        String user = null;
        for (Iterator<String> names = users.keys(); names.hasNext(); ) {
            String name = names.next();
            if (name.equalsIgnoreCase(screenName)) user = name;
        }
        if (!path.equals("/1.1/statuses/user_timeline.json") || user == null) {
            return json(404, new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("code", 34).put("message", "Sorry, that page does not exist."))));
        }
        boolean noReplies = "true".equals(q.get("exclude_replies")), noRetweets = "false".equals(q.get("include_rts"));
        // Here count limits the tweets kept after replies and retweets are dropped, so up to count
        // come back. The Twitter API applies count before that filtering and may return fewer.
        int count = Math.min(200, Integer.parseInt(q.getOrDefault("count", "20")));
        JSONArray tweets = tw.getJSONArray("tweets"), timeline = new JSONArray();
        // Tweets come in the order of twitter.json and are not sorted newest first.
        for (int i = 0; i < tweets.length() && timeline.length() < count; i++) {
            JSONObject t = tweets.getJSONObject(i);
            if (!t.getString("user").equals(user) || noReplies && t.has("reply_to") || noRetweets && t.has("retweet_of")) continue;
            timeline.put(tweet(tw, t));
        }
        return json(200, timeline);
    }

    /** A tweet of the data in the API's shape; a retweet carries the tweet it repeats. */
    private static JSONObject tweet(JSONObject tw, JSONObject t) throws Exception {
        JSONObject u = tw.getJSONObject("users").getJSONObject(t.getString("user"));
        // Of the many fields a tweet object has in the API, only created_at, id, text, the user's
        // name and screen name are sent, plus retweeted_status for a retweet.
        JSONObject out = new JSONObject().put("created_at", t.getString("created_at")).put("id", t.getLong("id"))
                .put("text", t.optString("text"))
                .put("user", new JSONObject().put("name", u.getString("name")).put("screen_name", t.getString("user")));
        if (t.has("retweet_of")) {
            JSONArray tweets = tw.getJSONArray("tweets");
            for (int i = 0; i < tweets.length(); i++) {
                JSONObject original = tweets.getJSONObject(i);
                if (original.getLong("id") == t.getLong("retweet_of")) {
                    out.put("retweeted_status", tweet(tw, original))
                            .put("text", "RT @" + original.getString("user") + ": " + original.getString("text"));
                }
            }
        }
        return out;
    }
}
