/*
 * Stand-in API, orders: the user's orders of a payment status (-1 for all; recharge orders, type 10,
 * are never listed), newest first, a page at a time; one order with its meals; cancelling one
 * (unpaid: cancelled, status 3, listed only under all; paid: refund pending, status 2).
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OrderApi implements ApiServer.Area {

    @Override
    public void register(ApiServer s) {
        s.route("dogwherehome/order/orderListService.html", call -> {
            JSONObject user = s.user(call.param("uuid"));
            String status = call.param("paymentStatus");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject order : s.list("orders", user.getString("uuid"))) {
                if (order.getIntValue("type") != 10 && ("-1".equals(status) || order.getString("paymentStatus").equals(status))) {
                    rows.add(withCard(s, order));
                }
            }
            JSONObject res = ApiServer.page(call, "orderList", rows);
            res.put("vipPayNotice", vipPayNotice(user));
            return res;
        });
        s.route("dogwherehome/order/orderDetailService.html", call -> {
            JSONObject user = s.user(call.param("uuid"));
            JSONObject order = mine(s, user, call.param("orderCode"));
            JSONObject res = new JSONObject(true);
            res.put("order", withCard(s, order));
            JSONArray foods = order.getJSONArray("foodOrderList");
            res.put("foodOrderList", foods == null ? new JSONArray() : foods);
            res.put("vipPayNotice", vipPayNotice(user));
            return res;
        });
        s.route("dogwherehome/order/orderRefundService.html", call -> {
            JSONObject order = mine(s, s.user(call.param("uuid")), call.param("orderCode"));
            if (order.getIntValue("refund") != 1 || order.getIntValue("paymentStatus") > 1) {
                throw new ApiServer.Fail("该订单不能取消");
            }
            boolean paid = order.getIntValue("paymentStatus") == 1;
            order.put("paymentStatus", paid ? 2 : 3);
            order.put("paymentStatusString", paid ? "退款中" : "已取消");
            order.put("refund", 0);
            return null;
        });
    }

    /** The order with this code, when it is the user's. */
    static JSONObject mine(ApiServer s, JSONObject user, String orderCode) {
        JSONObject order = s.order(orderCode);
        if (!order.getString("uuid").equals(user.getString("uuid"))) {
            throw new ApiServer.Fail("订单不存在");
        }
        return order;
    }

    /** The order, its card label set while unpaid: the user's card that pays it, with the uses left. */
    private static JSONObject withCard(ApiServer s, JSONObject order) {
        JSONObject card = order.getIntValue("paymentStatus") == 0 ? PayApi.card(s, order) : null;
        order.put("card", card == null ? "" : card.getString("cardName") + "(剩余" + card.getIntValue("times") + "次)");
        return order;
    }

    /** The text under the member-balance option, e.g. 可用余额￥1000.00. */
    static String vipPayNotice(JSONObject user) {
        return String.format(Locale.US, "可用余额￥%.2f", user.getLongValue("balance") / 100.0);
    }
}
