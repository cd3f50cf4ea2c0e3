/*
 * Stand-in for the names API, which this project does not have: a small server on 127.0.0.1 that
 * answers the app's three calls to names.php and keeps what it is sent while it runs.
 *   GET  ?app-id=&locale=                       the names as [{"name","points","male","female"}]
 *   POST ?app-id=&locale=&name=&female=&male=   adds a name (201)
 *   PUT  ?app-id=&locale=&name=                 counts one more favourite in its points (202)
 * Run: java stubs/NamesApi.java [port]   (port 8080 by default)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class NamesApi {
    static class Name {
        int points;
        boolean male;
        boolean female;
    }

    /** Names by app id and locale, then by name. */
    private static final Map<String, Map<String, Name>> lists = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/names.php", NamesApi::handle);
        server.start();
        System.out.println("Names API stand-in on http://127.0.0.1:" + port + "/names.php");
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        Map<String, Name> names = lists.computeIfAbsent(query.get("app-id") + "/" + query.get("locale"), k -> new LinkedHashMap<>());
        String name = query.get("name");
        switch (exchange.getRequestMethod()) {
            case "GET": {
                StringBuilder json = new StringBuilder("[");
                for (Map.Entry<String, Name> entry : names.entrySet()) {
                    Name n = entry.getValue();
                    json.append(json.length() > 1 ? "," : "").append("{\"name\":\"")
                            .append(entry.getKey().replace("\\", "\\\\").replace("\"", "\\\""))
                            .append("\",\"points\":").append(n.points).append(",\"male\":").append(n.male)
                            .append(",\"female\":").append(n.female).append("}");
                }
                send(exchange, 200, json.append("]").toString());
                break;
            }
            case "POST": {
                if (name == null || name.isEmpty()) {
                    send(exchange, 400, "name missing");
                    break;
                }
                Name n = names.computeIfAbsent(name, k -> new Name());
                n.female = "1".equals(query.get("female"));
                n.male = "1".equals(query.get("male"));
                send(exchange, 201, "");
                break;
            }
            case "PUT": {
                Name n = names.get(name);
                if (n == null) {
                    send(exchange, 404, "no such name");
                    break;
                }
                n.points++;
                send(exchange, 202, "");
                break;
            }
            default:
                send(exchange, 405, "");
        }
    }

    private static Map<String, String> parse(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null)
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length > 0 ? bytes.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
