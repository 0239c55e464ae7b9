/*
 * Stand-in for the center server (the real one can't be had here): a small local HTTP server.
 *
 *   java stubs/server/CenterServer.java PORT RELEASE_DIR DATA_DIR
 *
 * POST /version  (form: packageName, versionCode, ...) answers the newest build published in
 *                RELEASE_DIR/<packageName>/<versionCode>.properties (keys version, description,
 *                enforce), with a url on this server, or {"content":""} when there is none.
 * GET  /apk/<packageName>/<versionCode>.apk  serves RELEASE_DIR/<packageName>/<versionCode>.apk,
 *                with Range support (206); 404 when it is missing.
 * POST /report   (form: appId, appKey, channelId, adId, deviceId, packageName, versionCode, osv and
 *                records, a JSON array) stores each record with that identity in
 *                DATA_DIR/reports.jsonl and answers {"stored":N}.
 * GET  /report[?appId=ID]  lists what it stored, as a JSON array.
 *
 * PORT 0 takes a free port; the first line printed names the address.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CenterServer {

    private static final String[] IDENTITY = {"appId", "appKey", "channelId", "adId", "deviceId",
            "packageName", "versionCode", "osv"};

    private final File releaseDir;
    private final File reports;
    private final List<String[]> stored = new ArrayList<String[]>();

    CenterServer(File releaseDir, File dataDir) {
        this.releaseDir = releaseDir;
        dataDir.mkdirs();
        this.reports = new File(dataDir, "reports.jsonl");
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 3) {
            System.err.println("usage: java CenterServer.java PORT RELEASE_DIR DATA_DIR");
            System.exit(2);
        }
        CenterServer center = new CenterServer(new File(args[1]), new File(args[2]));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/version", center::version);
        server.createContext("/apk/", center::apk);
        server.createContext("/report", center::report);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("center server on http://127.0.0.1:" + server.getAddress().getPort());
        System.out.flush();
    }

    private void version(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String packageName = form.getOrDefault("packageName", "");
        System.out.println("version check: " + packageName + " at " + form.get("versionCode"));
        File dir = new File(releaseDir, packageName);
        int newest = -1;
        File[] builds = packageName.isEmpty() || packageName.contains("..") ? null : dir.listFiles();
        if (builds != null) {
            for (File build : builds) {
                Matcher m = Pattern.compile("(\\d+)\\.properties").matcher(build.getName());
                if (m.matches()) {
                    newest = Math.max(newest, Integer.parseInt(m.group(1)));
                }
            }
        }
        if (newest < 0) {
            send(exchange, 200, "{\"content\":\"\"}");
            return;
        }
        Properties release = new Properties();
        try (InputStream in = new FileInputStream(new File(dir, newest + ".properties"))) {
            release.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
        }
        String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/apk/" + packageName + "/"
                + newest + ".apk";
        String description = Base64.getEncoder().encodeToString(
                release.getProperty("description", "").getBytes(StandardCharsets.UTF_8));
        send(exchange, 200, "{\"content\":{\"versionCode\":" + newest
                + ",\"version\":" + quote(release.getProperty("version", String.valueOf(newest)))
                + ",\"content\":" + quote(description)
                + ",\"enforce\":" + Integer.parseInt(release.getProperty("enforce", "0").trim())
                + ",\"url\":" + quote(url) + "}}");
    }

    private void apk(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/apk/".length());
        File file = new File(releaseDir, path);
        if (path.contains("..") || !file.isFile()) {
            send(exchange, 404, "not found");
            return;
        }
        long length = file.length();
        long start = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-").matcher(range);
        if (m != null && m.matches() && Long.parseLong(m.group(1)) < length) {
            start = Long.parseLong(m.group(1));
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (length - 1) + "/" + length);
        }
        System.out.println("apk " + path + " from " + start + " of " + length);
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(start > 0 ? 206 : 200, length - start);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(start);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    private void report(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        if ("GET".equals(exchange.getRequestMethod())) {
            StringBuilder list = new StringBuilder("[");
            synchronized (stored) {
                for (String[] entry : stored) {
                    if (!form.containsKey("appId") || form.get("appId").equals(entry[0])) {
                        list.append(list.length() > 1 ? "," : "").append(entry[1]);
                    }
                }
            }
            send(exchange, 200, list.append("]").toString());
            return;
        }
        StringBuilder identity = new StringBuilder("{");
        for (String key : IDENTITY) {
            identity.append(identity.length() > 1 ? "," : "").append(quote(key)).append(':')
                    .append(form.containsKey(key) ? quote(form.get(key)) : "null");
        }
        identity.append('}');
        List<String> records = splitArray(form.getOrDefault("records", "[]"));
        synchronized (stored) {
            try (OutputStream out = new FileOutputStream(reports, true)) {
                for (String record : records) {
                    String line = "{\"identity\":" + identity + ",\"record\":" + record + "}";
                    out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                    stored.add(new String[]{form.get("appId"), line});
                }
            }
        }
        System.out.println("report: stored " + records.size() + " for " + form.get("appId"));
        send(exchange, 200, "{\"stored\":" + records.size() + "}");
    }

    /**
     * The top-level elements of a JSON array, as text.
     */
    static List<String> splitArray(String json) {
        List<String> elements = new ArrayList<String>();
        String body = json.trim();
        if (!body.startsWith("[") || !body.endsWith("]")) {
            throw new IllegalArgumentException("not a JSON array");
        }
        int depth = 0;
        int start = 1;
        boolean inString = false;
        for (int i = 1; i < body.length() - 1; i++) {
            char c = body.charAt(i);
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
            } else if (c == '}' || c == ']') {
                depth--;
            } else if (c == ',' && depth == 0) {
                elements.add(body.substring(start, i).trim());
                start = i + 1;
            }
        }
        String last = body.substring(start, body.length() - 1).trim();
        if (!last.isEmpty()) {
            elements.add(last);
        }
        return elements;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<String, String>();
        for (String text : new String[]{query, body}) {
            if (text == null || text.isEmpty()) {
                continue;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return form;
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    private static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
