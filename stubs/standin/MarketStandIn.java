/*
 * STAND-IN FOR THE MARKET SERVER (the real one is outside code we don't have). A small JDK HTTP server
 * that answers from its data file (default stubs/market/market.txt, format at its top, re-read on each
 * request) and serves the real apks/icons in its file dir (default target/market/). Port 80 (http):
 * app.market.example and apps.mirror.example; port 443 (https, target/standin.p12): updates.example.
 */
package standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Predicate;
import java.util.regex.*;
import javax.net.ssl.*;

public class MarketStandIn {
    static final String MIRROR = "http://apps.mirror.example/";
    final File data, dir;
    final Set<String> cutDone = ConcurrentHashMap.newKeySet();
    final List<HttpServer> servers = new ArrayList<>();
    final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; });

    MarketStandIn(File data, File dir) { this.data = data; this.dir = dir; }

    public static MarketStandIn start(File dataFile, File fileDir) throws Exception {
        MarketStandIn m = new MarketStandIn(dataFile, fileDir);
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        try {
            m.serve(HttpServer.create(new InetSocketAddress(lo, 80), 0));
            HttpsServer https = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            m.serve(https);
        } catch (Exception e) {
            m.stop();
            throw e;
        }
        return m;
    }

    void serve(HttpServer s) { s.createContext("/", this::handle); s.setExecutor(pool); s.start(); servers.add(s); }

    static SSLContext sslContext() throws Exception {
        char[] pw = "standin".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin.p12"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext c = SSLContext.getInstance("TLS");
        c.init(kmf.getKeyManagers(), null, null);
        return c;
    }

    public void stop() {
        for (HttpServer s : servers) s.stop(0);
        servers.clear();
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        start(new File(args.length > 0 ? args[0] : "stubs/market/market.txt"),
              new File(args.length > 1 ? args[1] : "target/market"));
        System.out.println("[market stand-in] listening on 127.0.0.1:80 (http) and :443 (https)");
        Thread.sleep(Long.MAX_VALUE);
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/apk/") || path.startsWith("/icon/")) { file(ex, path); return; }
        Map<String, String> q = query(ex.getRequestURI());
        int have;
        try {
            have = Integer.parseInt(q.getOrDefault("versionCode", "0"));
        } catch (NumberFormatException e) { text(ex, 400, "bad versionCode"); return; }
        String json;
        try {
            json = answer(path, q, have);
        } catch (IOException | RuntimeException e) { text(ex, 500, "market data unreadable: " + e); return; }
        if (json == null) { text(ex, 404, "not found"); return; }
        byte[] b = json.getBytes(UTF_8);
        head(ex, 200, "application/json; charset=utf-8", b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }

    /** The JSON answer for an api path, or null for 404. */
    String answer(String path, Map<String, String> q, int have) throws IOException {
        List<String> lines = Files.readAllLines(data.toPath(), UTF_8);
        String ch = q.get("channel");
        if (path.equals("/api/apps")) {
            StringJoiner apps = new StringJoiner(",", "{\"apps\":[", "]}");
            for (String[] a : rows(lines, "app"))
                apps.add("{\"title\":" + s(a[1]) + ",\"packageName\":" + s(a[2]) + ",\"versionName\":" + s(a[3])
                        + ",\"versionCode\":" + Integer.parseInt(a[4]) + ",\"iconUrl\":" + s(MIRROR + "icon/" + a[5])
                        + ",\"url\":" + s(MIRROR + "apk/" + a[6]) + ",\"fileName\":" + s(a[6]) + "}");
            return apps.toString();
        }
        if (path.startsWith("/api/version/")) {
            String appId = path.substring("/api/version/".length());
            String[] b = newest(lines, x -> x[2].equals(appId) && channelOk(x[3], ch), Integer.MIN_VALUE);
            return b == null ? null : "{" + build(b) + ",\"force\":" + Boolean.parseBoolean(b[6]) + "}";
        }
        if (path.equals("/api/upgrade")) {
            String pkg = q.get("package");
            String[] b = newest(lines, x -> x[1].equals(pkg) && channelOk(x[3], ch), have);
            return b == null ? "{\"upgrade\":false}" : "{\"upgrade\":true," + build(b) + "}";
        }
        return null;
    }

    static List<String[]> rows(List<String> lines, String kind) {
        return lines.stream().filter(l -> l.startsWith(kind + "\t")).map(l -> l.split("\t", -1)).toList();
    }

    /** The build with the highest versionCode above {@code above} among those that match. */
    static String[] newest(List<String> lines, Predicate<String[]> match, int above) {
        return rows(lines, "build").stream().filter(b -> match.test(b) && Integer.parseInt(b[4]) > above)
                .max(Comparator.comparingInt(b -> Integer.parseInt(b[4]))).orElse(null);
    }

    static boolean channelOk(String built, String asked) {
        return asked == null || asked.isEmpty() || built.isEmpty() || built.equals("-") || built.equals(asked);
    }

    static String build(String[] b) {
        return "\"versionCode\":" + Integer.parseInt(b[4]) + ",\"versionName\":" + s(b[5]) + ",\"notes\":" + s(b[8])
                + ",\"url\":" + s(MIRROR + "apk/" + b[7]);
    }

    void file(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.indexOf('/', 1) + 1);
        File f = new File(dir, name);
        if (name.isEmpty() || name.contains("/") || name.startsWith(".") || !f.isFile()) { text(ex, 404, "no such file"); return; }
        long len = f.length(), from = 0, to = len - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        int code = 200;
        if (range != null) {
            Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
            if (!m.matches() || (from = Long.parseLong(m.group(1))) >= len) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                text(ex, 416, "bad range");
                return;
            }
            if (!m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2)));
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
        }
        long send = to - from + 1, cut = range == null && path.startsWith("/apk/") ? cutAfter(name) : -1;
        if (cut >= 0 && cut < send && cutDone.add(name)) send = cut; else cut = -1;
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        // A cut answer goes out chunked, so the client can tell that the body ended early.
        head(ex, code, path.startsWith("/apk/") ? "application/vnd.android.package-archive" : "image/png", cut >= 0 ? 0 : to - from + 1);
        OutputStream os = ex.getResponseBody();
        try (RandomAccessFile r = new RandomAccessFile(f, "r")) {
            r.seek(from);
            byte[] buf = new byte[8192];
            for (int n; send > 0 && (n = r.read(buf, 0, (int) Math.min(buf.length, send))) > 0; send -= n) os.write(buf, 0, n);
        }
        os.flush();
        if (cut >= 0) {
            System.out.println("[market stand-in]   ... cut " + name + " after " + cut + " bytes, connection dropped");
            throw new IOException("stand-in cut the download"); // the server closes the connection
        }
        os.close();
    }

    long cutAfter(String apk) {
        try {
            for (String[] a : rows(Files.readAllLines(data.toPath(), UTF_8), "app"))
                if (a[6].equals(apk) && a.length > 7 && !a[7].isEmpty()) return Long.parseLong(a[7]);
        } catch (IOException | RuntimeException e) { /* no data, no cut */ }
        return -1;
    }

    static void text(HttpExchange ex, int code, String msg) throws IOException {
        byte[] b = (msg + "\n").getBytes(UTF_8);
        head(ex, code, "text/plain; charset=utf-8", b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }

    static void head(HttpExchange ex, int code, String type, long len) throws IOException {
        URI u = ex.getRequestURI();
        String range = ex.getRequestHeaders().getFirst("Range");
        System.out.println("[market stand-in] " + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host")
                + u.getRawPath() + (u.getRawQuery() == null ? "" : "?" + u.getRawQuery())
                + (range == null ? "" : " Range: " + range) + " -> " + code);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, len);
    }

    static Map<String, String> query(URI u) {
        Map<String, String> m = new HashMap<>();
        if (u.getRawQuery() != null)
            for (String p : u.getRawQuery().split("&")) {
                int i = p.indexOf('=');
                if (i > 0) m.put(URLDecoder.decode(p.substring(0, i), UTF_8),
                        URLDecoder.decode(p.substring(i + 1), UTF_8));
            }
        return m;
    }

    static String s(String v) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : v.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }
}
