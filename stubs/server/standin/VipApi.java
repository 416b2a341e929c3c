/*
 * Stand-in API, member balance: the user's member info, the recharge amounts ("storedValues"), a
 * recharge as an unpaid order of type 10 (a paid one raises the balance by its amount and gift, makes
 * the user a member and adds a + record), and the user's transaction records, newest first, a page
 * at a time.
 */
package standin;

import com.alibaba.fastjson.JSONObject;

public class VipApi implements ApiServer.Area {

    @Override
    public void register(ApiServer s) {
        s.route("dogwherehome/vipTransactionRecord/recordListService.html", call ->
                ApiServer.page(call, "recordList", s.list("records", s.user(call.param("uuid")).getString("uuid"))));

        s.route("dogwherehome/vip/vipService.html", call -> {
            JSONObject user = s.user(call.param("uuid"));
            JSONObject res = new JSONObject(true);
            res.put("name", user.getString("name"));
            res.put("levelName", user.getString("vipTypeName"));
            res.put("vipId", user.getString("uuid"));
            res.put("blance", user.getLongValue("balance"));
            return res;
        });

        s.route("dogwherehome/vipStoredValue/vipStoredValueList.html", call -> {
            JSONObject user = s.user(call.param("uuid"));
            JSONObject res = new JSONObject(true);
            res.put("name", user.getString("name"));
            res.put("headPic", user.getString("headPic"));
            res.put("vipTypeName", user.getString("vipTypeName"));
            res.put("blance", user.getLongValue("balance"));
            res.put("storedValueList", s.db.getJSONArray("storedValues"));
            return res;
        });

        s.route("dogwherehome/vipOrder/commitOrder.html", call -> {
            JSONObject value = storedValue(s, call.param("valueId"));
            JSONObject order = s.order(s.user(call.param("uuid")), "", 10, "会员充值", value.getIntValue("amount") / 100.0, "");
            order.put("valueId", value.getIntValue("id"));
            JSONObject res = new JSONObject(true);
            res.put("orderCode", order.getString("orderCode"));
            res.put("amount", value.getIntValue("amount"));
            return res;
        });

        s.onPaid.put(10, order -> {
            JSONObject value = storedValue(s, order.getString("valueId"));
            JSONObject user = s.user(order.getString("uuid"));
            long amount = value.getLongValue("amount") + value.getLongValue("giftAmount");
            user.put("balance", user.getLongValue("balance") + amount);
            if (user.getString("vipTypeName").isEmpty() || "注册会员".equals(user.getString("vipTypeName"))) {
                user.put("vipTypeName", "金卡会员");
            }
            s.record(user, s.base() + "static/img/record_recharge.png", "会员充值", amount, "充值成功");
        });
    }

    private static JSONObject storedValue(ApiServer s, String id) {
        return ApiServer.find(s.list("storedValues"), id, "充值金额不存在");
    }
}
