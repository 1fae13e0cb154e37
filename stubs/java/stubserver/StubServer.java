// Stand-in for the app's backend server: HTTP plumbing, stored files and the VOD upload target.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServer {
    static final String BASE = "http://www.video-service.example/";

    private final HttpServer http;
    private final ExecutorService pool;
    final Backend backend;
    /** stored and generated files served under /files/ */
    final Map<String, byte[]> files = new HashMap<>();
    private final File filesDir;
    /** Paths that answer with this HTTP status instead, 0 for a dropped connection: how tests see refused calls. */
    public final Map<String, Integer> failing = new ConcurrentHashMap<>();

    private StubServer(String ip, int port, File seed) throws IOException {
        filesDir = new File(seed.getAbsoluteFile().getParentFile(), "files");
        backend = new Backend(this, new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress(ip, port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        // pages for postInfo/parse to read: one with a video, one without
        placeholder(BASE + "files/sample-cover.png");
        placeholder(BASE + "files/sample-video.mp4");
        page("sample.html", "<html><head><title>示例视频</title><meta property=\"og:image\" "
                + "content=\"/files/sample-cover.png\"></head><body><video src=\"/files/sample-video.mp4\"></video></body></html>");
        page("novideo.html", "<html><head><title>没有视频</title></head><body><img src=\"/files/sample-cover.png\"></body></html>");
    }

    private void page(String name, String html) throws IOException {
        if (file(name) == null) store(name, html.getBytes(StandardCharsets.UTF_8));
    }

    public static StubServer start(String ip, int port, File seed) throws IOException {
        StubServer s = new StubServer(ip, port, seed);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code made for that phone, null when none. */
    public String lastCode(String phone) {
        synchronized (backend) {
            return backend.lastCodes.get(phone);
        }
    }

    public static void main(String[] args) throws IOException {
        String ip = System.getProperty("stub.ip", "127.0.0.1");
        int port = Integer.parseInt(System.getProperty("stub.port", "80"));
        File seed = new File(System.getProperty("stub.seed", "stubs/seed.json"));
        start(ip, port, seed);
        System.out.println("[stub] serving " + BASE + " on " + ip + ":" + port + " from " + seed);
    }

    static void log(String s) {
        System.out.println("[stub] " + s);
    }

    static class Part {
        String name, fileName;
        byte[] data;
    }

    static class Req {
        String path;
        final Map<String, String> p = new HashMap<>();
        Part file;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
            byte[] body = readAll(ex.getRequestBody());
            Integer fail = failing.get(path);
            if (fail != null) {
                if (fail == 0) ex.close();
                else send(ex, fail, new byte[0], "text/plain");
                return;
            }
            if (path.startsWith("files/")) {
                byte[] data = file(URLDecoder.decode(path.substring(6), "UTF-8"));
                send(ex, data == null ? 404 : 200, data == null ? new byte[0] : data, type(path));
                return;
            }
            if (path.startsWith("vod/upload/") && "PUT".equals(ex.getRequestMethod())) {
                String videoId = path.substring(11);
                boolean ok = backend.storeVideo(videoId, ex.getRequestHeaders().getFirst("Authorization"), body);
                send(ex, ok ? 200 : 403, new byte[0], "text/plain");
                return;
            }
            Req req = new Req();
            req.path = path;
            parseParams(ex.getRequestURI().getRawQuery(), req.p);
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) {
                parseParams(new String(body, StandardCharsets.UTF_8), req.p);
            } else if (ct != null && ct.startsWith("multipart/")) {
                parseMultipart(ct, body, req);
            }
            String json = backend.call(req);
            if (json == null) {
                send(ex, 404, "{}".getBytes(StandardCharsets.UTF_8), "application/json");
            } else {
                send(ex, 200, json.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, new byte[0], "text/plain");
        }
    }

    private static void send(HttpExchange ex, int code, byte[] data, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head || data.length == 0 ? -1 : data.length);
        if (!head && data.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(data);
            }
        }
        ex.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    private static void parseParams(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
            into.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static void parseMultipart(String ct, byte[] body, Req req) {
        String boundary = ct.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            part.name = head.replaceFirst("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            part.fileName = head.contains("filename=") ? head.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1") : null;
            int dataEnd = next - 2; // drop the CRLF before the delimiter
            byte[] data = new byte[Math.max(0, dataEnd - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            part.data = data;
            if (part.fileName != null) {
                req.file = part;
            } else {
                req.p.put(part.name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String type(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    /** A stored file, or one from the "files" folder beside the seed. */
    byte[] file(String name) throws IOException {
        if (name.contains("/") || name.contains("..")) return null;
        synchronized (files) {
            if (files.containsKey(name)) return files.get(name);
        }
        File f = new File(filesDir, name);
        return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    public String store(String name, byte[] data) {
        synchronized (files) {
            files.put(name, data);
        }
        return BASE + "files/" + name;
    }

    /** Makes a placeholder for a seed media url of this server that has no file. */
    void placeholder(String url) {
        if (url == null || !url.startsWith(BASE + "files/")) return;
        String name = url.substring(BASE.length() + 6);
        try {
            if (file(name) != null) return;
            String n = name.toLowerCase();
            if (n.endsWith(".png") || n.endsWith(".jpg")) {
                BufferedImage img = new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB);
                Color c = new Color(name.hashCode() & 0xffffff);
                for (int x = 0; x < 16; x++) for (int y = 0; y < 9; y++) img.setRGB(x, y, c.getRGB());
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ImageIO.write(img, n.endsWith(".png") ? "png" : "jpg", bos);
                store(name, bos.toByteArray());
            } else {
                store(name, ("placeholder video " + name).getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
