/*
 * Stand-in API, meals for fostered pets: the menu a page at a time (bookable only by a user with a
 * paid stay not yet over), a meal's booking for the pets of that stay, and the meal's order (type 4,
 * unpaid) which, once paid, takes its count from the meal's stock and is listed in the stay's
 * order as one of its foodOrderList.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;

public class FoodsApi implements ApiServer.Area {

    @Override
    public void register(ApiServer s) {
        s.route("dogwherehome/foodMenu/foodMenuService.html", call -> {
            JSONObject seed = s.db.getJSONObject("foods");
            JSONObject res = ApiServer.page(call, "foodList", seed.getJSONArray("foodList").toJavaList(JSONObject.class));
            res.put("foodMenu", seed.get("foodMenu"));
            res.put("dealUrl", seed.get("dealUrl"));
            res.put("telphone", s.phone());
            res.put("notice", stay(s, call.param("uuid")) == null ? "您当前没有寄养中的订单，预订寄养后可为爱宠加餐" : "");
            return res;
        });

        s.route("dogwherehome/foodOrder/foodOrderReserveService.html", call -> {
            JSONObject user = s.user(call.param("uuid"));
            JSONObject stay = stay(s, user, call.param("orderCode"));
            JSONObject res = new JSONObject(true);
            res.put("foodFood", food(s, call.param("id")));
            res.put("petList", BathApi.pets(s, user, stay.getString("petIds")));
            res.put("dealUrl", s.db.getJSONObject("foods").get("dealUrl"));
            return res;
        });

        s.route("dogwherehome/foodOrder/foodOrderCommitService.html", call -> {
            JSONObject user = s.user(call.param("uuid"));
            JSONObject stay = stay(s, user, call.param("orderCode"));
            JSONObject food = food(s, call.param("foodId"));
            int count = Integer.parseInt(call.param("count"));
            if (food.getIntValue("status") != 1 || count > food.getIntValue("leftCount")) {
                throw new ApiServer.Fail("仅剩" + food.getIntValue("leftCount") + "份额");
            }
            List<String> stayPets = Arrays.asList(stay.getString("petIds").split(","));
            for (JSONObject pet : BathApi.pets(s, user, call.param("petIds"))) {
                if (!stayPets.contains(pet.getString("id"))) {
                    throw new ApiServer.Fail(pet.getString("name") + "不在寄养中");
                }
            }
            JSONObject order = s.order(user, call.param("foodOrderCode"), 4, "加餐·" + food.getString("name"),
                    food.getDoubleValue("price") * count, food.getString("foodTime"));
            order.put("fosterOrderCode", stay.getString("orderCode"));
            order.put("foodId", food.getIntValue("id"));
            order.put("count", count);
            order.put("petIds", call.param("petIds"));
            order.put("remark", "null".equals(call.param("remark")) ? "" : call.param("remark"));
            return TrainApi.submitted(user, order);
        });

        s.onPaid.put(4, order -> {
            JSONObject food = food(s, order.getString("foodId"));
            food.put("leftCount", food.getIntValue("leftCount") - order.getIntValue("count"));
            JSONObject row = new JSONObject(true);
            row.put("foodName", food.getString("name"));
            row.put("foodTime", food.getString("foodTime"));
            row.put("foodCount", order.getString("count"));
            row.put("price", String.format("%.2f", order.getDoubleValue("price")));
            row.put("remark", order.getString("remark"));
            row.put("paymentStatus", 1);
            JSONObject stay = s.order(order.getString("fosterOrderCode"));
            if (!stay.containsKey("foodOrderList")) {
                stay.put("foodOrderList", new JSONArray());
            }
            stay.getJSONArray("foodOrderList").add(row);
        });
    }

    /** The user's paid stay (foster order) not yet over, newest first; null when none or no such user. */
    private static JSONObject stay(ApiServer s, String uuid) {
        for (JSONObject order : s.list("orders")) {
            if (order.getString("uuid").equals(uuid) && order.getIntValue("type") == 2 && order.getIntValue("paymentStatus") == 1
                    && order.getLongValue("endTime") > System.currentTimeMillis()) {
                return order;
            }
        }
        return null;
    }

    /** The stay a meal is for: the user's paid foster order of this code, or with no code the user's stay; else a Fail. */
    private static JSONObject stay(ApiServer s, JSONObject user, String orderCode) {
        JSONObject stay = orderCode.isEmpty() ? stay(s, user.getString("uuid")) : OrderApi.mine(s, user, orderCode);
        if (stay == null || stay.getIntValue("type") != 2 || stay.getIntValue("paymentStatus") != 1) {
            throw new ApiServer.Fail("请先预订寄养");
        }
        return stay;
    }

    private static JSONObject food(ApiServer s, String id) {
        return ApiServer.find(s.db.getJSONObject("foods").getJSONArray("foodList").toJavaList(JSONObject.class), id, "菜品不存在");
    }
}
