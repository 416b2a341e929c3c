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
import com.alibaba.fastjson.serializer.SerializerFeature;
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
import java.util.Random;
import java.util.function.Consumer;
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

    /** The last SMS code sent, by phone, type and order code: "13800138000/7/BA1001" ("" when no order). */
    public final Map<String, String> codes = new HashMap<>();
    /** What else happens when an order of a type (the key) is paid, e.g. a card bought goes to the wallet. */
    public final Map<Integer, Consumer<JSONObject>> onPaid = new HashMap<>();

    private final Map<String, Function<Call, JSONObject>> routes = new HashMap<>();
    private final Random random = new Random();
    private int nextId = 1000;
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

    /** Sends a fresh random code to phone for this type (and order): kept in codes and written to the log. */
    public void sendCode(String phone, String type, String orderCode) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone + "/" + type + "/" + (orderCode == null ? "" : orderCode), code);
        log("SMS to " + phone + ": code " + code + " (type " + type + ")");
    }

    /** Fails unless code is the last one sent to phone for this type (and order). */
    public void checkCode(String phone, String type, String orderCode, String code) {
        String sent = codes.get(phone + "/" + type + "/" + (orderCode == null ? "" : orderCode));
        if (sent == null || !sent.equals(code)) {
            throw new Fail("验证码错误");
        }
    }

    /** The business's service phone (the seed's home "telphone"). */
    public String phone() {
        return db.getJSONObject("home").getString("telphone");
    }

    /** A transaction record of the user's member balance (amount in fen, + or -), first in "records". */
    public void record(JSONObject user, String headPic, String subject, long amount, String status) {
        JSONObject record = new JSONObject(true);
        record.put("uuid", user.getString("uuid"));
        record.put("headPic", headPic);
        record.put("subject", subject);
        record.put("amount", amount);
        record.put("addTime", System.currentTimeMillis());
        record.put("consumeStatus", status);
        db.getJSONArray("records").add(0, record);
    }

    /** A new id, unique in this server. */
    public int nextId() {
        return ++nextId;
    }

    /** The user's unpaid order of this code, or null. */
    public JSONObject unpaidOrder(JSONObject user, String orderCode) {
        for (JSONObject row : list("orders", user.getString("uuid"))) {
            if (row.getString("orderCode").equals(orderCode) && row.getIntValue("paymentStatus") == 0) {
                return row;
            }
        }
        return null;
    }

    /**
     * The user's unpaid order when orderCode names one (a submit sent again), else a new unpaid order
     * of this type, first in "orders"; its price and levelResult are set from price either way.
     */
    public JSONObject order(JSONObject user, String orderCode, int type, String name, double price, String consumeTime) {
        JSONObject order = unpaidOrder(user, orderCode);
        if (order == null) {
            int id = nextId();
            order = new JSONObject(true);
            order.put("id", String.valueOf(id));
            order.put("uuid", user.getString("uuid"));
            order.put("orderCode", "NO" + id);
            order.put("type", type);
            order.put("headPic", base() + "static/img/order_" + type + ".png");
            order.put("bgPic", base() + "static/img/order_bg.png");
            order.put("addTime", System.currentTimeMillis());
            order.put("priceTag", "");
            order.put("paymentStatus", 0);
            order.put("paymentStatusString", "待付款");
            order.put("paymentTypeString", "");
            order.put("phone", phone());
            order.put("food", 0);
            order.put("live", 0);
            order.put("refund", 1);
            order.put("refundMessage", "确定取消预约吗？");
            order.put("card", "");
            order.put("paymentTime", 0);
            db.getJSONArray("orders").add(0, order);
        }
        order.put("name", name);
        order.put("consumeTime", consumeTime);
        order.put("price", price);
        boolean short_ = user.getLongValue("balance") < Math.round(price * 100);
        order.put("levelResult", short_ ? "1" : "0");
        order.put("message", short_ ? "会员余额不足，请先充值" : "");
        return order;
    }

    /** The order with this code, or a Fail. */
    public JSONObject order(String orderCode) {
        for (JSONObject row : list("orders")) {
            if (row.getString("orderCode").equals(orderCode)) {
                return row;
            }
        }
        throw new Fail("订单不存在");
    }

    /**
     * The order is paid by payType ("会员余额", "储值卡", "微信", "支付宝"): status 1, a service message
     * (type 1, opening the order) for its user, then what onPaid holds for its type.
     */
    public void paid(JSONObject order, String payType) {
        order.put("paymentStatus", 1);
        order.put("paymentStatusString", "已付款");
        order.put("paymentTypeString", payType);
        order.put("paymentTime", System.currentTimeMillis());
        JSONObject msg = new JSONObject(true);
        msg.put("id", nextId());
        msg.put("uuid", order.getString("uuid"));
        msg.put("type", 1);
        msg.put("title", "支付成功");
        msg.put("content", order.getString("name") + "已支付");
        msg.put("addTime", System.currentTimeMillis());
        msg.put("jumpType", 12);
        msg.put("jumpContent", order.getString("orderCode"));
        msg.put("read", false);
        db.getJSONArray("messages").add(msg);
        Consumer<JSONObject> then = onPaid.get(order.getIntValue("type"));
        if (then != null) {
            then.accept(order);
        }
    }

    /** The row whose id is id (as text), or a Fail with missing. */
    public static JSONObject find(List<JSONObject> rows, Object id, String missing) {
        for (JSONObject row : rows) {
            if (row.getString("id").equals(String.valueOf(id))) {
                return row;
            }
        }
        throw new Fail(missing);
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
        // an object met twice goes out whole both times, not as fastjson's {"$ref": ...}
        byte[] body = JSON.toJSONString(res, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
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
