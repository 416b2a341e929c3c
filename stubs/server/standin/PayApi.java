/*
 * Stand-in API, paying an order: by member balance (the type-7 SMS code sent for that order, then the
 * price taken from the balance, with a transaction record), by a stored-value card of the user's that
 * pays orders of its type (one use taken), and the order's state for the app's checks (checkPay,
 * paymentStatus, which also answers for recharge orders). WeChat and Alipay are not rebuilt: an order
 * is paid by them only when a test says so (ApiServer.paid).
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class PayApi implements ApiServer.Area {

    @Override
    public void register(ApiServer s) {
        s.route("dogwherehome/vippay/pay.html", call -> {
            JSONObject user = s.user(call.param("uuid"));
            JSONObject order = unpaid(OrderApi.mine(s, user, call.param("orderCode")));
            s.checkCode(user.getString("phone"), "7", order.getString("orderCode"), call.param("smsCode"));
            long fen = Math.round(order.getDoubleValue("price") * 100);
            if (user.getLongValue("balance") < fen) {
                throw new ApiServer.Fail("会员余额不足，请先充值");
            }
            user.put("balance", user.getLongValue("balance") - fen);
            s.record(user, order.getString("headPic"), order.getString("name"), -fen, "消费成功");
            s.paid(order, "会员余额");
            return null;
        });
        s.route("dogwherehome/cardPay/pay.html", call -> {
            JSONObject order = unpaid(OrderApi.mine(s, s.user(call.param("uuid")), call.param("orderCode")));
            JSONObject card = card(s, order);
            if (card == null) {
                throw new ApiServer.Fail("没有可用的储值卡");
            }
            card.put("times", card.getIntValue("times") - 1);
            s.paid(order, card.getString("cardName"));
            return null;
        });
        s.route("dogwherehome/order/checkPay.html", call -> {
            unpaid(s.order(call.param("orderCode")));
            return null;
        });
        s.route("dogwherehome/vipOrder/paymentStatus.html", call -> {
            JSONObject order = s.order(call.param("orderCode"));
            JSONObject res = new JSONObject(true);
            res.put("paymentStatus", order.getIntValue("paymentStatus"));
            res.put("message", order.getIntValue("paymentStatus") == 1 ? "" : "订单未支付");
            res.put("blance", s.user(order.getString("uuid")).getLongValue("balance"));
            res.put("vipTypeName", order.getString("name"));
            res.put("notice", order.getString("notice"));
            return res;
        });
    }

    /** The order, or a Fail saying why it can't be paid. */
    private static JSONObject unpaid(JSONObject order) {
        if (order.getIntValue("paymentStatus") != 0) {
            throw new ApiServer.Fail(order.getIntValue("paymentStatus") == 1 ? "订单已支付" : "订单已取消，不能支付");
        }
        return order;
    }

    /** A card of the order's user that pays orders of its type and has uses left, or null. */
    static JSONObject card(ApiServer s, JSONObject order) {
        JSONArray cards = s.db.getJSONArray("cards");
        for (int i = 0; cards != null && i < cards.size(); i++) {
            JSONObject card = cards.getJSONObject(i);
            if (card.getString("uuid").equals(order.getString("uuid"))
                    && card.getIntValue("orderType") == order.getIntValue("type") && card.getIntValue("times") > 0) {
                return card;
            }
        }
        return null;
    }
}
