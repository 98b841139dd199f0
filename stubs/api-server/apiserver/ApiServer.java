/*
 * Stand-in for the wallpaper API server (api-server.example, dev-server.example), which can't be
 * had here: an HTTPS server on 127.0.0.1:443 with the build's keytool-made certificate. Every
 * answer is computed from catalog.tsv beside this folder; every image is a JPEG of the asked
 * size in the image's colour.
 */
package apiserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ApiServer {
    public static final int PAGE_SIZE = 12;
    /** Colours within this distance in RGB space count as near. */
    static final double NEAR_COLOR = 100;
    private static final String ICON_SIZE = "64x64";

    static final class Image {
        int id;
        String date;
        int likes;
        String category;
        List<String> keywords;
        Color color;

        boolean shares(Image other) {
            return category.equals(other.category) || other.keywords.stream().anyMatch(keywords::contains);
        }
    }

    private final List<Image> mImages = new ArrayList<>();
    private final Path mUploads;
    private final AtomicInteger mUploadCount = new AtomicInteger();
    private final Gson mGson = new Gson();

    private ApiServer(Path catalog) throws IOException {
        for (String line : Files.readAllLines(catalog, StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.isEmpty()) {
                continue;
            }
            String[] f = line.split("\t");
            Image image = new Image();
            image.id = Integer.parseInt(f[0]);
            image.date = f[1];
            image.likes = Integer.parseInt(f[2]);
            image.category = f[3];
            image.keywords = Arrays.asList(f[4].split(","));
            image.color = new Color(Integer.parseInt(f[5], 16));
            mImages.add(image);
        }
        mUploads = Files.createTempDirectory("uploads");
    }

    /**
     * Starts the server once per JVM (the flag is a system property, since Robolectric loads this
     * class once per sandbox); later calls do nothing.
     */
    public static synchronized void start() throws Exception {
        if (System.getProperty("stub.api.started") != null) {
            return;
        }
        ApiServer api = new ApiServer(Paths.get(System.getProperty("stub.catalog", "stubs/api-server/catalog.tsv")));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.tls.keystore"))) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        // the default provider's TLS: under Robolectric that is Conscrypt, and asking for
        // SunJSSE by name would break the JVM's TLS
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", ex -> {
            try {
                api.handle(ex);
            } catch (RuntimeException e) {
                e.printStackTrace();
                ex.sendResponseHeaders(500, -1);
            } finally {
                ex.close();
            }
        });
        server.start();
        System.setProperty("stub.api.started", "true");
    }

    private void handle(HttpExchange ex) throws IOException {
        String[] p = ex.getRequestURI().getPath().substring(1).split("/");
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        String host = "https://" + ex.getRequestHeaders().getFirst("Host");
        if ("POST".equals(ex.getRequestMethod())) {
            if (p.length == 1 && p[0].equals("userupload")) {
                upload(ex);
            } else {
                notFound(ex);
            }
            return;
        }
        Object body = null;
        try {
            if (p.length == 3 && p[0].equals("img")) {
                image(ex, Integer.parseInt(p[1]), p[2]);
                return;
            } else if (p.length >= 4 && p[0].equals("res") && p[1].equals("image")) {
                body = images(p, query, host);
            } else if (p.length == 3 && p[0].equals("res") && p[1].equals("tag")) {
                body = tags(p[2], host);
            }
        } catch (NumberFormatException e) {
            body = null;
        }
        if (body == null) {
            notFound(ex);
        } else {
            send(ex, 200, "application/json; charset=utf-8", mGson.toJson(body).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** res/image/{all|popular}/{page} and res/image/{search|tag|color|similar}/{name}/{page} */
    private Object images(String[] p, Map<String, String> query, String host) {
        Comparator<Image> newest = Comparator.comparing((Image i) -> i.date).reversed();
        Predicate<Image> filter;
        Comparator<Image> order = newest;
        String kind = p[2];
        if (p.length == 4 && kind.equals("all")) {
            filter = i -> true;
        } else if (p.length == 4 && kind.equals("popular")) {
            filter = i -> true;
            order = Comparator.comparingInt((Image i) -> i.likes).reversed();
        } else if (p.length == 5 && kind.equals("search")) {
            String keyword = p[3].toLowerCase(Locale.ROOT);
            filter = i -> i.category.toLowerCase(Locale.ROOT).contains(keyword)
                    || i.keywords.stream().anyMatch(k -> k.toLowerCase(Locale.ROOT).contains(keyword));
        } else if (p.length == 5 && kind.equals("tag")) {
            filter = i -> i.category.equalsIgnoreCase(p[3]);
        } else if (p.length == 5 && kind.equals("color") && p[3].matches("[0-9a-fA-F]{6}")) {
            Color color = new Color(Integer.parseInt(p[3], 16));
            filter = i -> distance(i.color, color) <= NEAR_COLOR;
            order = Comparator.comparingDouble((Image i) -> distance(i.color, color));
        } else if (p.length == 5 && kind.equals("similar")) {
            int id = Integer.parseInt(p[3]);
            Image image = mImages.stream().filter(i -> i.id == id).findFirst().orElse(null);
            filter = i -> image != null && i != image && i.shares(image);
        } else {
            return null;
        }
        List<Image> found = mImages.stream().filter(filter).sorted(order.thenComparingInt(i -> i.id))
                .collect(Collectors.toList());
        int page = Integer.parseInt(p[p.length - 1]);
        int from = Math.max(0, Math.min((page - 1) * PAGE_SIZE, found.size()));
        List<Map<String, Object>> images = new ArrayList<>();
        for (Image i : found.subList(from, Math.min(from + PAGE_SIZE, found.size()))) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", i.id);
            m.put("likes", i.likes);
            m.put("url", imageUrl(host, i, query.getOrDefault("devicesize", "640x960")));
            m.put("thumb_url", imageUrl(host, i, query.getOrDefault("thumb", "208x369")));
            images.add(m);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", "ok");
        body.put("total", found.size());
        body.put("images", images);
        return body;
    }

    /** res/tag/{appfeature|category.json|search.json|hot.json} */
    private Object tags(String name, String host) {
        // keyword -> the most liked image carrying it (its icon) and the keyword's summed likes
        Map<String, Image> iconOf = new TreeMap<>();
        Map<String, Integer> likesOf = new TreeMap<>();
        Map<String, Image> categoryIcon = new TreeMap<>();
        for (Image i : mImages) {
            for (String k : i.keywords) {
                iconOf.merge(k, i, (a, b) -> a.likes >= b.likes ? a : b);
                likesOf.merge(k, i.likes, Integer::sum);
            }
            categoryIcon.merge(i.category, i, (a, b) -> a.likes >= b.likes ? a : b);
        }
        List<String> hot = new ArrayList<>(likesOf.keySet());
        hot.sort(Comparator.comparingInt((String k) -> likesOf.get(k)).reversed());
        Map<String, Object> body = new LinkedHashMap<>();
        switch (name) {
            case "appfeature":
                body.put("Status", "ok");
                body.put("tags", named(iconOf.keySet(), iconOf, host));
                break;
            case "category.json":
                List<Map<String, Object>> categories = named(categoryIcon.keySet(), categoryIcon, host);
                for (Map<String, Object> c : categories) {
                    String n = (String) c.get("name");
                    c.put("show_name", n.substring(0, 1).toUpperCase(Locale.ROOT) + n.substring(1));
                }
                body.put("status", "ok");
                body.put("data", List.of(Map.of("recommended", named(hot.subList(0, Math.min(5, hot.size())), iconOf, host)),
                        Map.of("categories", categories)));
                break;
            case "search.json":
                TreeSet<String> words = new TreeSet<>(iconOf.keySet());
                words.addAll(categoryIcon.keySet());
                body.put("status", "ok");
                body.put("data", words);
                break;
            case "hot.json":
                body.put("status", "ok");
                body.put("data", named(hot, iconOf, host));
                break;
            default:
                return null;
        }
        return body;
    }

    private static List<Map<String, Object>> named(Iterable<String> names, Map<String, Image> iconOf, String host) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (String n : names) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("name", n);
            m.put("icon", imageUrl(host, iconOf.get(n), ICON_SIZE));
            result.add(m);
        }
        return result;
    }

    private static String imageUrl(String host, Image image, String size) {
        return host + "/img/" + image.id + "/" + size + ".jpg";
    }

    /** img/{id}/{w}x{h}.jpg: a JPEG of that size in the image's colour */
    private void image(HttpExchange ex, int id, String file) throws IOException {
        Image image = mImages.stream().filter(i -> i.id == id).findFirst().orElse(null);
        if (image == null || !file.matches("\\d{1,4}x\\d{1,4}\\.jpg")) {
            notFound(ex);
            return;
        }
        String[] size = file.substring(0, file.length() - 4).split("x");
        BufferedImage img = new BufferedImage(Math.max(1, Integer.parseInt(size[0])),
                Math.max(1, Integer.parseInt(size[1])), BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(image.color);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        send(ex, 200, "image/jpeg", out.toByteArray());
    }

    /** POST userupload: stores the multipart field "userfile" and answers its stored name. */
    private void upload(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        // ISO-8859-1 maps each byte to one char, so the file's bytes come back unchanged
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        if (type.startsWith("multipart/form-data") && b >= 0) {
            String boundary = type.substring(b + 9).replace("\"", "");
            for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int headersEnd = part.indexOf("\r\n\r\n");
                if (headersEnd >= 0 && part.substring(0, headersEnd).contains("name=\"userfile\"")
                        && part.endsWith("\r\n")) {
                    String stored = "upload_" + mUploadCount.incrementAndGet() + ".jpg";
                    Files.write(mUploads.resolve(stored),
                            part.substring(headersEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
                    send(ex, 200, "text/plain; charset=utf-8", stored.getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
        }
        send(ex, 400, "text/plain; charset=utf-8", "no userfile".getBytes(StandardCharsets.UTF_8));
    }

    static double distance(Color a, Color b) {
        int r = a.getRed() - b.getRed();
        int g = a.getGreen() - b.getGreen();
        int bl = a.getBlue() - b.getBlue();
        return Math.sqrt(r * r + g * g + bl * bl);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> result = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    result.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return result;
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
