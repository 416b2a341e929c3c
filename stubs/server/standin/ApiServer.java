/*
 * Stand-in for the app's API server (the URLs of com.cn.altara.utils.UriUtils). Not the real
 * service: it runs in-process on 127.0.0.1 on a free port, routes by path, merges query and form
 * parameters, answers in BaseRes's flat envelope ("result" "1", or "0" with a "message") and keeps
 * its state in memory, loaded from seed.json beside this file ("{base}" in it becomes base()).
 * Each area of the API is a class of this package implementing Area: it registers its routes.
 * The files under static/ are served by StaticFiles.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class ApiServer {
    /** Where the seed is read from: relative to the project root, the working directory of Maven. */
    public static final String SEED = "stubs/server/standin/seed.json";
    /** Rows in a page of a paged list. */
    public static final int PAGE = 10;

    /** An area of the API; its routes are registered when the server starts. */
    public interface Area {
        void register(ApiServer server);
    }

    /** One request as the server saw it. */
    public static class Call {
        public final String path;
        /** The URL's query as sent, null when none */
        public String query;
        public final Map<String, String> params = new LinkedHashMap<>();
        /** lower-case names */
        public final Map<String, String> headers = new HashMap<>();

        Call(String path) {
            this.path = path;
        }

        public String param(String name) {
            return params.get(name);
        }
    }

    /** Thrown by a route: the answer is "result" "0" with this message. */
    public static class Fail extends RuntimeException {
        public Fail(String message) {
            super(message);
        }
    }

    /** The state: the seed's objects, changed in place by the routes. */
    public JSONObject db;
    /** Every request received, in order. */
    public final List<Call> calls = new ArrayList<>();

    private final Map<String, Function<Call, JSONObject>> routes = new HashMap<>();
    private HttpServer server;

    public ApiServer start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String seed = new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8);
        db = JSON.parseObject(seed.replace("{base}", base()), Feature.OrderedField);
        File dir = new File(ApiServer.class.getResource("ApiServer.class").toURI()).getParentFile();
        String[] names = dir.list();
        Arrays.sort(names);
        for (String name : names) {
            if (name.endsWith(".class") && !name.contains("$")) {
                Class<?> type = Class.forName("standin." + name.substring(0, name.length() - 6));
                if (Area.class.isAssignableFrom(type) && !type.isInterface()) {
                    ((Area) type.getDeclaredConstructor().newInstance()).register(this);
                }
            }
        }
        server.createContext("/", this::handle);
        server.createContext("/static/", StaticFiles::handle);
        server.start();
        log("listening on " + base() + " with " + routes.size() + " routes");
        return this;
    }

    /** The value for the uri.base setting, e.g. http://127.0.0.1:40123/ */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** path as UriUtils writes it after the base, e.g. "dogwherehome/home/homeService.html" */
    public void route(String path, Function<Call, JSONObject> handler) {
        routes.put(path, handler);
    }

    /** The user with this uuid, or a Fail asking to log in. */
    public JSONObject user(String uuid) {
        for (JSONObject user : list("users")) {
            if (user.getString("uuid").equals(uuid)) {
                return user;
            }
        }
        throw new Fail("请先登录");
    }

    /** A list of the state, e.g. list("users"). */
    public List<JSONObject> list(String key) {
        return db.getJSONArray(key).toJavaList(JSONObject.class);
    }

    /** The rows of list(key) that belong to the user with this uuid. */
    public List<JSONObject> list(String key, String uuid) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : list(key)) {
            if (row.getString("uuid").equals(uuid)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Page curPage (from 1, PAGE rows a page) of rows under key, with pageTotal (0 when no rows). */
    public static JSONObject page(Call call, String key, List<JSONObject> rows) {
        int from = (Integer.parseInt(call.param("curPage")) - 1) * PAGE;
        JSONObject res = new JSONObject(true);
        res.put(key, rows.subList(Math.min(from, rows.size()), Math.min(from + PAGE, rows.size())));
        res.put("pageTotal", (rows.size() + PAGE - 1) / PAGE);
        return res;
    }

    private void handle(HttpExchange ex) throws IOException {
        Call call = new Call(ex.getRequestURI().getPath().substring(1));
        call.query = ex.getRequestURI().getRawQuery();
        call.params.putAll(DebuggerServer.parseQuery(call.query));
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            call.params.putAll(DebuggerServer.parseQuery(DebuggerServer.readBody(ex.getRequestBody())));
        }
        for (Map.Entry<String, List<String>> header : ex.getRequestHeaders().entrySet()) {
            call.headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
        }
        JSONObject res = new JSONObject(true);
        int status = 200;
        synchronized (this) {
            calls.add(call);
            Function<Call, JSONObject> route = routes.get(call.path);
            if (route == null) {
                status = 404;
            } else {
                res.put("result", "1");
                res.put("message", "");
                res.put("valid", 1);
                try {
                    JSONObject data = route.apply(call);
                    if (data != null) {
                        res.putAll(data);
                    }
                } catch (Fail e) {
                    res.put("result", "0");
                    res.put("message", e.getMessage());
                }
            }
        }
        log(ex.getRequestMethod() + " " + call.path + " " + call.params + " -> "
                + (status == 200 ? "result " + res.get("result") + " " + res.get("message") : "404"));
        byte[] body = res.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, status == 200 ? body.length : -1);
        try (OutputStream out = ex.getResponseBody()) {
            if (status == 200) {
                out.write(body);
            }
        }
    }

    public static void log(String msg) {
        System.out.println("[api stand-in] " + msg);
    }
}
