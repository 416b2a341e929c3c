/*
 * Stand-in API, the activity room and parties: the activity home (banner, packages by group), an
 * activity package with its booking calendar and its order (type 8, the package's price for up to
 * its most people and pets), a party with its packages, a party package with the places left and
 * its order (type 9), priced as places times the package's price; the places an order holds are
 * taken from the package as it is made, and a package with none left is sold out (status 3).
 */
package standin;

import static standin.ApiServer.find;
import static standin.TrainApi.row;
import static standin.TrainApi.rows;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PartyApi implements ApiServer.Area {

    @Override
    public void register(ApiServer s) {
        s.route("dogwherehome/activityHome/homeService.html", call -> {
            JSONObject activity = s.db.getJSONObject("activity");
            Map<String, List<JSONObject>> groups = new LinkedHashMap<>();
            for (JSONObject p : rows(activity, "packages")) {
                groups.computeIfAbsent(p.getString("group"), name -> new ArrayList<>()).add(row("packageId", p.get("id"),
                        "name", p.get("name"), "title", p.get("title"), "headPic", p.get("headPic"), "price", p.getDoubleValue("price")));
            }
            List<JSONObject> homeList = new ArrayList<>();
            groups.forEach((name, items) -> homeList.add(row("type", homeList.size() + 1, "name", name, "contentList", items)));
            return row("bannerList", activity.get("bannerList"), "homeList", homeList);
        });

        s.route("dogwherehome/activityPackage/packageService.html", call -> {
            JSONObject activity = s.db.getJSONObject("activity");
            return row("activityPackage", find(rows(activity, "packages"), call.param("id"), "套餐不存在"),
                    "monthList", TrainApi.months(), "dateNotice", activity.get("dateNotice"), "telphone", s.phone(),
                    "contentList", new ArrayList<>());
        });

        s.route("dogwherehome/activityOrder/commitOrderService.html", call -> {
            JSONObject user = s.user(call.param("uuid"));
            JSONObject p = find(rows(s.db.getJSONObject("activity"), "packages"), call.param("packageId"), "套餐不存在");
            int people = Integer.parseInt(call.param("peopleCount"));
            int pets = Integer.parseInt(call.param("petCount"));
            if (people < 1 || people > p.getIntValue("maxPeopleCount")) {
                throw new ApiServer.Fail("本套餐最多服务" + p.getIntValue("maxPeopleCount") + "人");
            }
            if (pets < 1 || pets > p.getIntValue("maxPetCount")) {
                throw new ApiServer.Fail("本套餐最多服务" + p.getIntValue("maxPetCount") + "狗");
            }
            long useDate = Long.parseLong(call.param("useDate"));
            if (useDate <= 0) {
                throw new ApiServer.Fail("还没有选择活动时间哦~");
            }
            return TrainApi.submitted(user, s.order(user, call.param("orderCode"), 8, p.getString("name"),
                    p.getDoubleValue("price"), new SimpleDateFormat("MM月dd日").format(new Date(useDate))));
        });

        s.route("dogwherehome/party/partyDetailService.html", call -> {
            JSONObject party = find(s.list("parties"), call.param("id"), "活动不存在");
            return row("packageList", party.get("packages"), "party", party, "telphone", s.phone(),
                    "dealUrl", party.get("dealUrl"));
        });

        s.route("dogwherehome/partyOrder/orderReserveService.html", call -> {
            JSONObject party = partyOf(s, call.param("id"));
            JSONObject item = (JSONObject) find(rows(party, "packages"), call.param("id"), "套餐不存在").clone();
            item.put("partyName", party.get("name"));
            return row("partyPackage", item, "dealUrl", party.get("dealUrl"), "telphone", s.phone());
        });

        s.route("dogwherehome/partyOrder/orderCommitService.html", call -> {
            JSONObject user = s.user(call.param("uuid"));
            JSONObject party = partyOf(s, call.param("packageId"));
            JSONObject item = find(rows(party, "packages"), call.param("packageId"), "套餐不存在");
            int count = Integer.parseInt(call.param("count"));
            int left = item.getIntValue("leftCount") + TrainApi.held(s, user, call.param("orderCode"));
            if (count < 1 || count > left) {
                throw new ApiServer.Fail("仅剩" + left + "名额");
            }
            JSONObject order = s.order(user, call.param("orderCode"), 9, party.getString("name") + " " + item.getString("name"),
                    count * item.getDoubleValue("price"), party.getString("title"));
            order.put("count", count);
            item.put("leftCount", left - count);
            item.put("status", left > count ? 1 : 3);
            return TrainApi.submitted(user, order);
        });
    }

    /** The party that has the package packageId. */
    private static JSONObject partyOf(ApiServer s, String packageId) {
        for (JSONObject party : s.list("parties")) {
            for (JSONObject item : rows(party, "packages")) {
                if (item.getString("id").equals(packageId)) {
                    return party;
                }
            }
        }
        throw new ApiServer.Fail("套餐不存在");
    }
}
