/*
 * Stand-in API, cards: a card type and its sub-cards ("cardTypes"), buying a sub-card for a pet as an
 * unpaid order of type 7, and the user's wallet ("cards"): a paid card order puts its card there.
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CardApi implements ApiServer.Area {

    @Override
    public void register(ApiServer s) {
        s.route("dogwherehome/card/cardDetailService.html", call -> {
            for (JSONObject type : s.list("cardTypes")) {
                if (type.getString("type").equals(call.param("type"))) {
                    JSONObject res = deal(s);
                    JSONObject card = new JSONObject(true);
                    card.putAll(type);
                    res.put("subList", card.remove("subList"));
                    res.put("card", card);
                    res.put("telphone", s.phone());
                    return res;
                }
            }
            throw new ApiServer.Fail("卡片不存在");
        });

        s.route("dogwherehome/cardOrder/cardOrderService.html", call -> {
            s.user(call.param("uuid"));
            JSONObject res = deal(s);
            res.put("card", sub(s, call.param("cardSubId")));
            res.put("petId", 0);
            return res;
        });

        s.route("dogwherehome/cardOrder/cardOrderCommitService.html", call -> {
            JSONObject user = s.user(call.param("uuid"));
            JSONObject pet = ApiServer.find(s.list("pets", user.getString("uuid")), call.param("petId"), "还没有选择宠物哦~");
            JSONObject sub = sub(s, call.param("cardId"));
            if (sub.getIntValue("status") != 1) {
                throw new ApiServer.Fail("已售罄");
            }
            JSONObject order = s.order(user, call.param("orderCode"), 7, sub.getString("name"),
                    Double.parseDouble(sub.getString("price")), "");
            order.put("cardId", sub.getIntValue("id"));
            order.put("petId", pet.getIntValue("id"));
            order.put("notice", sub.getString("notice"));
            JSONObject res = new JSONObject(true);
            res.put("orderCode", order.getString("orderCode"));
            res.put("price", order.getDoubleValue("price"));
            return res;
        });

        s.onPaid.put(7, order -> {
            JSONObject sub = sub(s, order.getString("cardId"));
            JSONObject card = new JSONObject(true);
            card.put("id", s.nextId());
            card.put("uuid", order.getString("uuid"));
            card.put("cardName", sub.getString("name"));
            card.put("orderType", sub.getIntValue("orderType"));
            card.put("times", sub.getIntValue("times"));
            card.put("title", sub.getString("title"));
            for (JSONObject pet : s.list("pets", order.getString("uuid"))) {
                if (pet.getIntValue("id") == order.getIntValue("petId")) {
                    card.put("petId", pet.getIntValue("id"));
                    card.put("petName", pet.getString("name"));
                    card.put("petKind", pet.getString("bloodLine"));
                    card.put("petHeadPic", pet.getString("headPic"));
                }
            }
            card.put("activation", 0);
            s.db.getJSONArray("cards").add(0, card);
        });

        s.route("dogwherehome/cardOrder/cardOrderListService.html", call -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject card : s.list("cards", s.user(call.param("uuid")).getString("uuid"))) {
                JSONObject row = new JSONObject(true);
                row.putAll(card);
                row.put("name", card.getString("cardName"));
                rows.add(row);
            }
            JSONObject res = new JSONObject(true);
            res.put("cardList", rows);
            res.put("pageTotal", rows.isEmpty() ? 0 : 1);
            return res;
        });
    }

    /** The sub-card with this id, its card type's orderType copied in, or a Fail. */
    private static JSONObject sub(ApiServer s, String id) {
        for (JSONObject type : s.list("cardTypes")) {
            for (JSONObject sub : type.getJSONArray("subList").toJavaList(JSONObject.class)) {
                if (sub.getString("id").equals(id)) {
                    sub.put("orderType", type.getIntValue("orderType"));
                    return sub;
                }
            }
        }
        throw new ApiServer.Fail("卡片不存在");
    }

    /** The card purchase agreement, as the card screens show it. */
    private static JSONObject deal(ApiServer s) {
        JSONObject res = new JSONObject(true);
        res.put("dealName", "《购卡协议》");
        res.put("dealUrl", s.db.getJSONObject("home").getString("buyDeal"));
        return res;
    }
}
