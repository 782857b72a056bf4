// A stand-in for the app's server, which can't be had here: a small JDK-only HTTP server that
// answers from a plain data file (data/data.txt beside it) and serves the pictures in that folder.
//   java stubs/server/StandInServer.java [port] [data folder]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StandInServer {
    private static final List<String> SHARE_FIELDS = Arrays.asList("title", "views", "adv", "share", "sort", "isdisplay");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port, Paths.get(args.length > 1 ? args[1] : "stubs/server/data"));
        System.out.println("Stand-in server on http://localhost:" + port);
    }

    public static HttpServer start(int port, Path dir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, dir);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, Path dir) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/img/";
        List<String[]> records = read(dir);
        if (path.equals("/user")) {
            String[] user = find(records, "user").get(0);
            json(exchange, "{\"face\":" + quote(base + user[1]) + ",\"date\":" + quote(user[2]) + "}");
        } else if (path.equals("/hot")) {
            List<String> rows = new ArrayList<>();
            for (String[] hot : find(records, "hot")) {
                rows.add("{\"image\":" + quote(base + hot[1]) + ",\"title\":" + quote(hot[2])
                        + ",\"text\":" + quote(hot[3]) + ",\"link\":" + quote(hot[4]) + "}");
            }
            json(exchange, "[" + String.join(",", rows) + "]");
        } else if (path.equals("/share")) {
            String type = query == null ? "" : query.replaceFirst("^type=", "");
            List<String[]> shares = find(records, "share");
            if (!type.isEmpty()) {
                // view, adv and share order by the views, ad clicks and shares, largest first.
                int field = Arrays.asList("view", "adv", "share").indexOf(type) + 2;
                if (field < 2) {
                    send(exchange, 400, "text/plain", ("unknown type " + type).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                shares.sort((a, b) -> Integer.parseInt(b[field]) - Integer.parseInt(a[field]));
            }
            List<String> rows = new ArrayList<>();
            for (String[] share : shares) {
                List<String> fields = new ArrayList<>();
                for (int i = 0; i < SHARE_FIELDS.size(); i++) {
                    fields.add(quote(SHARE_FIELDS.get(i)) + ":" + quote(share[i + 1]));
                }
                rows.add("{" + String.join(",", fields) + "}");
            }
            json(exchange, "[" + String.join(",", rows) + "]");
        } else if (path.startsWith("/img/") && !path.contains("..") && Files.isRegularFile(dir.resolve(path.substring(5)))) {
            send(exchange, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(dir.resolve(path.substring(5))));
        } else if (path.equals("/upload") && exchange.getRequestMethod().equals("POST")) {
            byte[] picture = filePart(exchange);
            Files.write(dir.resolve("uploaded_face.jpg"), picture);
            List<String> lines = new ArrayList<>();
            for (String line : Files.readAllLines(dir.resolve("data.txt"), StandardCharsets.UTF_8)) {
                String[] f = line.split("\t");
                lines.add(f[0].equals("user") ? "user\tuploaded_face.jpg\t" + f[2] : line);
            }
            Files.write(dir.resolve("data.txt"), lines, StandardCharsets.UTF_8);
            json(exchange, "{\"succ\":\"1\"}");
        } else {
            send(exchange, 404, "text/plain", ("no " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The data file's records, comments left out. */
    private static List<String[]> read(Path dir) throws IOException {
        List<String[]> records = new ArrayList<>();
        for (String line : Files.readAllLines(dir.resolve("data.txt"), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                records.add(line.split("\t"));
            }
        }
        return records;
    }

    private static List<String[]> find(List<String[]> records, String kind) {
        List<String[]> found = new ArrayList<>();
        for (String[] record : records) {
            if (record[0].equals(kind)) {
                found.add(record);
            }
        }
        return found;
    }

    /** The bytes of the first part of a multipart/form-data body. */
    private static byte[] filePart(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] boundary = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = exchange.getRequestBody().readAllBytes();
        int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0) + 4;
        int end = indexOf(body, boundary, start);
        if (start < 4 || end < 0) {
            throw new IOException("no file in the upload");
        }
        return Arrays.copyOfRange(body, start, end);
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void json(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
