/*
 * Stand-in for the newspaper's API server (http://api.newspaper.example), which can't be had here.
 * Plain JDK: run it with `java stubs/ApiStub.java <port> [versionCode] [verDesc]` from the project
 * root and point the app's JVM at it as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=<port>); it answers each path whatever host the request names. Accounts come
 * from stubs/accounts.txt (or -Dstub.accounts=<file>). Tests start it in-process with start(0).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class ApiStub {

    /** 3x5 pixel digits for the captcha image, one row of three pixels a digit of 0-7. */
    private static final int[][] DIGITS = {
            {7, 5, 5, 5, 7}, {2, 6, 2, 2, 7}, {7, 1, 7, 4, 7}, {7, 1, 7, 1, 7}, {5, 5, 7, 1, 1},
            {7, 4, 7, 1, 7}, {7, 4, 7, 5, 7}, {7, 1, 1, 1, 1}, {7, 5, 7, 5, 7}, {7, 5, 7, 1, 7}};
    private static final String APK_PATH = "/download/newspaper.apk";
    private static final long CODE_LIFETIME_MS = 5 * 60 * 1000;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, Long> issued = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final HttpServer server;

    /** Settings of GetAppVersion: the version code on offer, its text and the APK's path. */
    public volatile String versionCode = "1";
    public volatile String verDesc = "";
    public volatile String verPath = APK_PATH;

    public static void main(String[] args) throws IOException {
        ApiStub stub = start(Integer.parseInt(args[0]));
        if (args.length > 1) stub.versionCode = args[1];
        if (args.length > 2) stub.verDesc = args[2];
        System.out.println("API stand-in on 127.0.0.1:" + stub.port() + ", version code " + stub.versionCode);
    }

    public static ApiStub start(int port) throws IOException {
        return new ApiStub(port);
    }

    private ApiStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The captcha code of a guid that is still open (not used by a login, not expired), as printed on the output. */
    public String codeOf(String guid) {
        Long at = issued.get(guid);
        if (at != null && System.currentTimeMillis() - at > CODE_LIFETIME_MS) {
            codes.remove(guid);
            issued.remove(guid);
        }
        return codes.get(guid);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            String method = exchange.getRequestMethod();
            if ("POST".equals(method)) {
                switch (path.toLowerCase()) {
                    case "/account/getguid": getGuid(exchange); return;
                    case "/account/login": login(exchange, form(new String(body, StandardCharsets.UTF_8))); return;
                    case "/phonecreate/getappversion": appVersion(exchange); return;
                    case "/phoneupload/upload": upload(exchange, body); return;
                    default: break;
                }
            } else if ("GET".equals(method)) {
                if (path.equalsIgnoreCase("/Account/VerificationCodes")) {
                    String code = codeOf(form(exchange.getRequestURI().getRawQuery()).getOrDefault("guid", ""));
                    if (code != null) {
                        send(exchange, 200, "image/png", captcha(code));
                        return;
                    }
                } else if (path.equals(APK_PATH)) {
                    send(exchange, 200, "application/vnd.android.package-archive", apk());
                    return;
                } else if (uploads.containsKey(path)) {
                    send(exchange, 200, "application/octet-stream", uploads.get(path));
                    return;
                }
            }
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void getGuid(HttpExchange exchange) throws IOException {
        String guid = UUID.randomUUID().toString();
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(guid, code);
        issued.put(guid, System.currentTimeMillis());
        System.out.println("guid " + guid + " code " + code);
        json(exchange, "{\"code\":\"" + guid + "\"}");
    }

    private void login(HttpExchange exchange, Map<String, String> form) throws IOException {
        String guid = form.getOrDefault("guid", "");
        String code = codeOf(guid);
        if (code == null || !code.equals(form.get("code"))) {
            json(exchange, "{\"code\":\"-3\"}");
            return;
        }
        String accounts = System.getProperty("stub.accounts", "stubs/accounts.txt");
        for (String line : Files.readAllLines(Paths.get(accounts), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+");
            if (f.length == 4 && !line.startsWith("#") && f[0].equals(form.get("Username")) && f[1].equals(form.get("Password"))) {
                codes.remove(guid);
                json(exchange, "{\"code\":\"0\",\"info\":{\"UserId\":\"" + f[2] + "\",\"RoleType\":\"" + f[3] + "\"}}");
                return;
            }
        }
        json(exchange, "{\"code\":\"-2\"}");
    }

    private void appVersion(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        String url = verPath.isEmpty() ? "" : "http://" + host + verPath;
        json(exchange, "{\"code\":\"0\",\"data\":{\"verCode\":\"" + quote(versionCode) + "\",\"verUrl\":\"" + url
                + "\",\"verDesc\":\"" + quote(verDesc) + "\"}}");
    }

    /** Saves the multipart's file part and answers the path that serves it. */
    private void upload(HttpExchange exchange, byte[] body) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("filename=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) continue;
            String name = part.substring(nameAt + 10, part.indexOf('"', nameAt + 10)).replaceAll("[^\\w.-]", "_");
            byte[] file = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String path = "/uploads/" + UUID.randomUUID() + "/" + name;
            uploads.put(path, file);
            json(exchange, "{\"code\":\"0\",\"data\":{\"filepath\":\"" + path + "\"}}");
            return;
        }
        json(exchange, "{\"code\":\"-1\"}");
    }

    /** An APK-shaped zip that names the version on offer. */
    private byte[] apk() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(versionCode.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static byte[] captcha(String code) throws IOException {
        int scale = 6;
        BufferedImage image = new BufferedImage((code.length() * 4 + 1) * scale, 7 * scale, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++)
                image.setRGB(x, y, 0xFFFFFF);
        for (int i = 0; i < code.length(); i++) {
            int[] rows = DIGITS[code.charAt(i) - '0'];
            for (int row = 0; row < 5; row++)
                for (int col = 0; col < 3; col++)
                    if ((rows[row] >> (2 - col) & 1) == 1)
                        for (int dx = 0; dx < scale; dx++)
                            for (int dy = 0; dy < scale; dy++)
                                image.setRGB((i * 4 + 1 + col) * scale + dx, (row + 1) * scale + dy, 0x1E5BA8);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> map = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) return map;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String quote(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void json(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // One request a connection, so that a client never keeps a socket to a stopped stand-in.
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
