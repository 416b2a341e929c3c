/*
 * Stand-in for the stream debugger API that com.velreto.library.Debugger reports to
 * (/api/v1/lb, /api/v1/token, /api/v1/report). Not the real service: it runs in-process on
 * 127.0.0.1, hands out tokens per domain and keeps the posted reports in memory.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DebuggerServer {
    /** Report strategy handed with each token: error, low fluency, startup and heartbeat. */
    public int strategy = 0x0F;
    public int fluencyTrigger = 90;
    public int interval = 60000;

    /** token -> domain it was handed for */
    public final Map<String, String> tokens = new LinkedHashMap<>();
    /** the posted tasks, each with the "id" it was answered and the "token" it came with */
    public final List<JSONObject> reports = new ArrayList<>();

    private HttpServer server;

    public DebuggerServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/v1/", this::handle);
        server.start();
        log("listening on " + address());
        return this;
    }

    /** host:port, the value for the debugger.api setting */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        JSONObject data = new JSONObject();
        int status = 200;
        synchronized (this) {
            if (path.equals("/api/v1/lb")) {
                data.put("debuggers", new String[]{address()});
            } else if (path.equals("/api/v1/token") && query.containsKey("domain")) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, query.get("domain"));
                data.put("token", token);
                data.put("rft", fluencyTrigger);
                data.put("ri", interval);
                data.put("rs", strategy);
                log("token " + token + " for domain " + query.get("domain"));
            } else if (path.equals("/api/v1/report") && tokens.containsKey(query.get("token"))) {
                JSONObject task = JSON.parseObject(readBody(ex.getRequestBody()));
                String id = task.getString("hash");
                if (id == null || id.isEmpty()) {
                    id = UUID.randomUUID().toString();
                }
                task.put("id", id);
                task.put("token", query.get("token"));
                reports.add(task);
                data.put("id", id);
                log("report " + id + " with " + task.getJSONArray("reports").size() + " states");
            } else {
                status = path.equals("/api/v1/report") ? 401 : 404;
            }
        }
        JSONObject res = new JSONObject();
        res.put("code", status == 200 ? 0 : status);
        res.put("data", data);
        byte[] body = res.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1; ) {
            buf.write(b, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    static void log(String msg) {
        System.out.println("[debugger stand-in] " + msg);
    }
}
