package stubs.monitor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the monitor server (another program, not part of this project). A small JDK
 * HttpServer on 127.0.0.1 answering the three paths MonitorService calls: the token list of a node
 * (from the node-to-tokens arguments it was started with), and task create/update, whose task logs
 * it keeps in memory.
 *
 * Start: java -jar monitor-stub.jar PORT NODE=TOKEN,TOKEN [NODE=TOKEN ...]
 */
public class MonitorStub {
    private static final Pattern ID = Pattern.compile("\"id\"\\s*:\\s*\"([^\"]*)\"");

    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final List<String> created = new CopyOnWriteArrayList<>();
    private final List<String> updated = new CopyOnWriteArrayList<>();
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        MonitorStub stub = new MonitorStub();
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            stub.tokens.put(pair[0], pair.length > 1 ? pair[1] : "");
        }
        stub.start(Integer.parseInt(args[0]));
        System.out.println("monitor stand-in listening on 127.0.0.1:" + stub.getPort());
    }

    public MonitorStub setTokens(String nodeId, String tokenList) {
        tokens.put(nodeId, tokenList);
        return this;
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/report/token/", exchange -> {
            String nodeId = exchange.getRequestURI().getPath().substring("/report/token/".length());
            String list = tokens.get(nodeId);
            if (list == null) {
                answer(exchange, "1", "unknown node: " + nodeId, "unknown node");
            } else {
                answer(exchange, "0", list, "ok");
            }
        });
        server.createContext("/report/task/create", exchange -> keep(exchange, created));
        server.createContext("/report/task/update", exchange -> keep(exchange, updated));
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Task logs received on report/task/create, as JSON text. */
    public List<String> getCreated() {
        return created;
    }

    /** Task logs received on report/task/update, as JSON text. */
    public List<String> getUpdated() {
        return updated;
    }

    private static void keep(HttpExchange exchange, List<String> logs) throws IOException {
        String body = read(exchange.getRequestBody());
        logs.add(body);
        Matcher m = ID.matcher(body);
        answer(exchange, "0", m.find() ? m.group(1) : "", "ok");
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, String code, String value, String message) throws IOException {
        String json = "{\"code\":\"" + code + "\",\"value\":\"" + value + "\",\"message\":\"" + message + "\"}";
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
