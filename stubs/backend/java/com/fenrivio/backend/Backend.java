package com.fenrivio.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's own backend, which cannot be had: a small HTTP server on
 * 127.0.0.1:18080, seeded from stubs/backend/seed.json, that answers every path the app requests
 * (see res/values/api.xml) with JSON of the shape the app parses. It keeps what the app sends in
 * memory; {@link #reset()} goes back to the seed. Images are solid-colour PNG placeholders under
 * /img/, web pages plain HTML under /page/.
 *
 * Run alone: java -cp gson-2.10.1.jar:classes com.fenrivio.backend.Backend [seed.json]
 */
public class Backend {

    public static final int PORT = 18080;
    public static final String URL = "http://127.0.0.1:" + PORT + "/";

    /**
     * The running server is registered in the system properties, so a second class loader in the
     * same JVM (Robolectric sandboxes) finds it instead of binding the port again.
     */
    private static final String REGISTRY = "com.fenrivio.backend.running";

    private static String seedPath = System.getProperty("backend.seed", "stubs/backend/seed.json");
    private static Store store;
    private static Api api;

    /** Starts the server once (later calls just return the base url). */
    @SuppressWarnings("unchecked")
    public static synchronized String start() {
        Object running = System.getProperties().get(REGISTRY);
        if (running instanceof Map) {
            return (String) ((Map<String, Object>) running).get("url");
        }
        System.setProperty("java.awt.headless", "true");
        store = Store.load(seedPath);
        api = new Api();
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in cannot listen on " + URL, e);
        }
        server.createContext("/", new Handler());
        server.setExecutor(Executors.newFixedThreadPool(4, new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }
        }));
        // The server's dispatcher thread takes the daemon flag of the thread that starts it, so
        // it is started from a daemon thread: the server never keeps a test JVM alive.
        final HttpServer toStart = server;
        Thread starter = new Thread(new Runnable() {
            public void run() {
                toStart.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        Map<String, Object> entry = new HashMap<String, Object>();
        entry.put("url", URL);
        entry.put("reset", new Runnable() {
            public void run() {
                resetHere();
            }
        });
        entry.put("captcha", new java.util.function.Function<String, String>() {
            public String apply(String phone) {
                return captchaHere(phone);
            }
        });
        entry.put("change", new java.util.function.BiConsumer<String, String>() {
            public void accept(String key, String json) {
                synchronized (Backend.class) {
                    store.change(key, json);
                }
            }
        });
        System.getProperties().put(REGISTRY, entry);
        return URL;
    }

    /** Throws away everything the app sent and re-reads the seed. Starts the server if needed. */
    @SuppressWarnings("unchecked")
    public static synchronized void reset() {
        start();
        Map<String, Object> entry = (Map<String, Object>) System.getProperties().get(REGISTRY);
        ((Runnable) entry.get("reset")).run();
    }

    /** The last captcha "sent" to this phone by method_reg, or null. */
    @SuppressWarnings("unchecked")
    public static String captchaFor(String phone) {
        Object running = System.getProperties().get(REGISTRY);
        if (!(running instanceof Map)) return null;
        Map<String, Object> entry = (Map<String, Object>) running;
        return ((java.util.function.Function<String, String>) entry.get("captcha")).apply(phone);
    }

    /**
     * Replaces one top-level part of the data (a seed.json key, e.g. "splash" or "version") with
     * the given JSON, as the operators of the real backend change it; reset() goes back.
     */
    @SuppressWarnings("unchecked")
    public static void change(String key, String json) {
        start();
        Map<String, Object> entry = (Map<String, Object>) System.getProperties().get(REGISTRY);
        ((java.util.function.BiConsumer<String, String>) entry.get("change")).accept(key, json);
    }

    private static void resetHere() {
        Store fresh = Store.load(seedPath);
        synchronized (Backend.class) {
            store = fresh;
        }
    }

    private static String captchaHere(String phone) {
        synchronized (Backend.class) {
            return store.inbox.get(phone);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        if (args.length > 0) seedPath = args[0];
        System.out.println("backend stand-in listening on " + start());
        Thread.currentThread().join();
    }

    // ---- requests ----

    /** One request: its path (no leading slash), query and form parameters, uploaded files. */
    static class Req {
        String method, path;
        final Map<String, String> params = new LinkedHashMap<String, String>();
        final List<Part> files = new ArrayList<Part>();

        String get(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        int getInt(String key, int def) {
            try {
                return Integer.parseInt(get(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    static class Part {
        String name, filename;
        byte[] data;
    }

    /** An answer: content type and bytes. */
    static class Resp {
        final int code;
        final String type;
        final byte[] body;

        Resp(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Resp json(String s) {
            return new Resp(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Resp html(String title, String bodyHtml) {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title></head>"
                    + "<body style=\"font-family:sans-serif;margin:16px\"><h2>" + title + "</h2>" + bodyHtml + "</body></html>";
            return new Resp(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static class Handler implements HttpHandler {
        public void handle(HttpExchange ex) throws IOException {
            Resp resp;
            try {
                Req req = parse(ex);
                if (req.path.startsWith("img/")) {
                    resp = image(req.path.substring(4));
                } else {
                    synchronized (Backend.class) {
                        resp = api.handle(store, req);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                resp = new Resp(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
            ex.getResponseHeaders().set("Content-Type", resp.type);
            ex.sendResponseHeaders(resp.code, resp.body.length);
            OutputStream out = ex.getResponseBody();
            out.write(resp.body);
            out.close();
        }
    }

    static Req parse(HttpExchange ex) throws IOException {
        Req req = new Req();
        req.method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        while (path.startsWith("/")) path = path.substring(1);
        req.path = path;
        parseQuery(ex.getRequestURI().getRawQuery(), req.params);
        if ("POST".equalsIgnoreCase(req.method)) {
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/")) {
                parseMultipart(body, type, req);
            } else {
                parseQuery(new String(body, StandardCharsets.UTF_8), req.params);
            }
        }
        return req;
    }

    /** Adds key=value pairs; a key seen twice keeps its first non-empty value. */
    static void parseQuery(String raw, Map<String, String> out) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            String old = out.get(k);
            if (old == null || old.isEmpty()) out.put(k, v);
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    static String encode(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) buf.write(b, 0, n);
        return buf.toByteArray();
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** multipart/form-data: plain fields go to params, file parts to files. */
    static void parseMultipart(byte[] body, String contentType, Req req) {
        Matcher bm = BOUNDARY.matcher(contentType);
        if (!bm.find()) return;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headerEnd < 0 || next < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // CRLF before the next delimiter
            byte[] data = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, dataEnd));
            Matcher nm = NAME.matcher(headers);
            Matcher fm = FILENAME.matcher(headers);
            String name = nm.find() ? nm.group(1) : "";
            if (fm.find()) {
                Part p = new Part();
                p.name = name;
                p.filename = fm.group(1);
                p.data = data;
                req.files.add(p);
            } else {
                req.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---- images ----

    private static final Pattern SIZE = Pattern.compile("_(\\d+)x(\\d+)");

    /**
     * /img/&lt;name&gt;.png: a solid-colour PNG, its colour picked from the name, its size from a
     * "_WxH" part of the name (240x240 otherwise).
     */
    static Resp image(String file) throws IOException {
        String name = file.endsWith(".png") ? file.substring(0, file.length() - 4) : file;
        int w = 240, h = 240;
        Matcher m = SIZE.matcher(name);
        if (m.find()) {
            w = Math.min(2000, Math.max(1, Integer.parseInt(m.group(1))));
            h = Math.min(2000, Math.max(1, Integer.parseInt(m.group(2))));
        }
        float hue = (name.hashCode() & 0xffff) / 65535f;
        Color color = Color.getHSBColor(hue, 0.55f, 0.85f);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Resp(200, "image/png", out.toByteArray());
    }
}
