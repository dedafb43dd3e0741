/*
 * Stand-in for the app's music API server (api.music-service.example and api.musicapp.example),
 * for the tests and the README's start command. JDK only (com.sun.net.httpserver).
 *
 * Serves, from the catalog file stubs/server/catalog.json (or -Dmusicserver.catalog=<file>):
 *   /api/ver/1503          the "version" object of the catalog,
 *   /api/lists/1503        its "lists" array,
 *   both encoded as MusicUpdateTask decodes them: Base64 of DES (key from the string
 *   "http://www.music-service.example") of Base64 of gzip of the JSON;
 *   /api/update_hits/<conid>  counts a play and answers a non-empty body;
 *   every playurl / playurl_h path of the catalog: an MP3 made in memory (ID3v2.3 tag with TIT2 title,
 *   TPE1 artist, TALB album = category name and COMM = the song's sid, then silent frames), with
 *   Range (bytes=a-b, bytes=a-);
 *   /pic/...png            a small solid-colour PNG (covers).
 */
package musicserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.imageio.ImageIO;

public class MusicApiServer implements HttpHandler {

    private static final String DES_KEY = "http://www.music-service.example";
    private static final String ARTIST = "童声合唱团";
    private static final int MP3_FRAMES = 120;
    // A category's name, or one song object (songs hold no nested objects).
    private static final Pattern CATNAME_OR_SONG =
            Pattern.compile("\"catname\"\\s*:\\s*\"([^\"]*)\"|\\{[^{}]*\"playurl\"[^{}]*\\}");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final HttpServer server;
    private final ExecutorService executor;
    private final String version;
    private final String lists;
    private final Map<String, byte[]> songs = new HashMap<>();
    private final Map<String, AtomicInteger> requests = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();

    private MusicApiServer(String catalog, int port) throws IOException {
        version = valueOf(catalog, "version");
        lists = valueOf(catalog, "lists");
        String album = "";
        Matcher m = CATNAME_OR_SONG.matcher(lists);
        while (m.find()) {
            if (m.group(1) != null) {
                album = m.group(1);
                continue;
            }
            String song = m.group();
            byte[] mp3 = mp3(field(song, "title"), ARTIST, album, field(song, "sid"));
            songs.put(URI.create(field(song, "playurl")).getPath(), mp3);
            songs.put(URI.create(field(song, "playurl_h")).getPath(), mp3);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this);
        server.start();
    }

    public static MusicApiServer start(int port) throws IOException {
        String file = System.getProperty("musicserver.catalog", "stubs/server/catalog.json");
        return new MusicApiServer(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8), port);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** How many requests the path (e.g. "/api/lists/1503") got. */
    public int requests(String path) {
        AtomicInteger n = requests.get(path);
        return n == null ? 0 : n.get();
    }

    /** How many update_hits reports the song with this conid got. */
    public int hits(String conid) {
        AtomicInteger n = hits.get(conid);
        return n == null ? 0 : n.get();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        start(port);
        System.out.println("music API server on 127.0.0.1:" + port);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        count(requests, path);
        try {
            if (path.equals("/api/ver/1503")) {
                send(exchange, 200, "text/plain; charset=utf-8", encode(version).getBytes(StandardCharsets.US_ASCII));
            } else if (path.equals("/api/lists/1503")) {
                send(exchange, 200, "text/plain; charset=utf-8", encode(lists).getBytes(StandardCharsets.US_ASCII));
            } else if (path.startsWith("/api/update_hits/")) {
                count(hits, path.substring("/api/update_hits/".length()));
                send(exchange, 200, "application/json", "{\"status\":1}".getBytes(StandardCharsets.US_ASCII));
            } else if (songs.containsKey(path)) {
                sendFile(exchange, "audio/mpeg", songs.get(path));
            } else if (path.startsWith("/pic/") && path.endsWith(".png")) {
                sendFile(exchange, "image/png", png(path));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void count(Map<String, AtomicInteger> counts, String key) {
        counts.computeIfAbsent(key, k -> new AtomicInteger()).incrementAndGet();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    // 200 with the whole file, or 206 with Content-Range for "Range: bytes=a-b" / "bytes=a-".
    private static void sendFile(HttpExchange exchange, String type, byte[] file) throws IOException {
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m == null || !m.matches()) {
            send(exchange, 200, type, file);
            return;
        }
        int start = Integer.parseInt(m.group(1));
        int end = m.group(2).isEmpty() ? file.length - 1 : Math.min(Integer.parseInt(m.group(2)), file.length - 1);
        if (start > end) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
            send(exchange, 416, "text/plain", new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + file.length);
        send(exchange, 206, type, Arrays.copyOfRange(file, start, end + 1));
    }

    // Base64(DES(Base64(gzip(json)))); non-ASCII characters go as JSON unicode escapes, so the
    // text the client gunzips is ASCII whatever its default charset.
    static String encode(String json) throws Exception {
        StringBuilder ascii = new StringBuilder();
        for (char c : json.toCharArray()) {
            if (c < 0x80) {
                ascii.append(c);
            } else {
                ascii.append(String.format("\\u%04x", (int) c));
            }
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(zipped);
        gzip.write(ascii.toString().getBytes(StandardCharsets.US_ASCII));
        gzip.close();
        byte[] inner = Base64.getEncoder().encode(zipped.toByteArray());
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(DES_KEY.getBytes(StandardCharsets.US_ASCII))));
        return Base64.getEncoder().encodeToString(cipher.doFinal(inner));
    }

    // The JSON text of a top-level object or array value of the catalog.
    private static String valueOf(String json, String key) {
        int start = json.indexOf(':', json.indexOf("\"" + key + "\"")) + 1;
        while (Character.isWhitespace(json.charAt(start))) {
            start++;
        }
        int depth = 0;
        boolean inString = false;
        for (int i = start; ; i++) {
            char c = json.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if ((c == '}' || c == ']') && --depth == 0) {
                return json.substring(start, i + 1);
            }
        }
    }

    private static String field(String object, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(object);
        return m.find() ? m.group(1) : "";
    }

    // ID3v2.3 tag, then silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, 417 bytes each).
    static byte[] mp3(String title, String artist, String album, String sid) throws IOException {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        textFrame(frames, "TIT2", title);
        textFrame(frames, "TPE1", artist);
        textFrame(frames, "TALB", album);
        // COMM: ISO-8859-1, language, empty description, then the sid as the comment text.
        ByteArrayOutputStream comm = new ByteArrayOutputStream();
        comm.write(0);
        comm.write("chi".getBytes(StandardCharsets.ISO_8859_1));
        comm.write(0);
        comm.write(sid.getBytes(StandardCharsets.ISO_8859_1));
        frame(frames, "COMM", comm.toByteArray());
        int size = frames.size();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("ID3".getBytes(StandardCharsets.ISO_8859_1));
        out.write(new byte[] {3, 0, 0});
        out.write(new byte[] {(byte) (size >> 21 & 0x7f), (byte) (size >> 14 & 0x7f),
                (byte) (size >> 7 & 0x7f), (byte) (size & 0x7f)});
        frames.writeTo(out);
        byte[] audio = new byte[417];
        audio[0] = (byte) 0xff;
        audio[1] = (byte) 0xfb;
        audio[2] = (byte) 0x90;
        audio[3] = (byte) 0x64;
        for (int i = 0; i < MP3_FRAMES; i++) {
            out.write(audio);
        }
        return out.toByteArray();
    }

    // Text frame in UTF-16 with byte order mark (encoding 1).
    private static void textFrame(ByteArrayOutputStream out, String id, String text) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(1);
        data.write(text.getBytes(StandardCharsets.UTF_16));
        frame(out, id, data.toByteArray());
    }

    private static void frame(ByteArrayOutputStream out, String id, byte[] data) throws IOException {
        out.write(id.getBytes(StandardCharsets.ISO_8859_1));
        out.write(new byte[] {(byte) (data.length >> 24), (byte) (data.length >> 16),
                (byte) (data.length >> 8), (byte) data.length, 0, 0});
        out.write(data);
    }

    // 64x64 PNG in one colour picked from the path.
    private static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[64 * 64];
        Arrays.fill(pixels, Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f));
        image.setRGB(0, 0, 64, 64, pixels, 0, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
