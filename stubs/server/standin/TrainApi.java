/*
 * Stand-in API, dog training: the training home (banner, the trainers, the courses by group), a
 * course with its trainer and booking calendar, the contents a course is made of, and the training
 * order (type 6), priced at the course price as the app shows it. Also what the booking areas
 * (CinemaApi, PartyApi) share: rows by id, the booking calendar and a submit's answer.
 */
package standin;

import static standin.ApiServer.find;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TrainApi implements ApiServer.Area {
    /** Days bookable in the calendar, from today. */
    static final int DAYS = 30;

    @Override
    public void register(ApiServer s) {
        s.route("dogwherehome/trainHome/homeService.html", call -> {
            JSONObject train = s.db.getJSONObject("train");
            List<JSONObject> groups = new ArrayList<>();
            for (JSONObject group : rows(train, "groups")) {
                List<JSONObject> items = new ArrayList<>();
                if (group.getIntValue("type") == 1) {
                    for (JSONObject t : rows(train, "teachers")) {
                        items.add(row("teacherId", t.get("id"), "teacherName", t.get("name"), "teacherTitle", t.get("title"),
                                "teacherHeadPic", t.get("headPic"), "teacherQualifications", t.get("qualifications")));
                    }
                } else {
                    for (JSONObject c : rows(train, "classes")) {
                        if (c.getIntValue("type") == group.getIntValue("classType")) {
                            items.add(row("classId", c.get("id"), "className", c.get("name"), "classType", c.get("type"),
                                    "classPrice", String.format("%.2f", c.getDoubleValue("price")),
                                    "classBriefContent", c.get("brief"), "classHeadPic", c.get("headPic")));
                        }
                    }
                }
                groups.add(row("type", group.get("type"), "name", group.get("name"), "contentList", items));
            }
            return row("bannerList", train.get("bannerList"), "homeList", groups);
        });

        s.route("dogwherehome/trainClass/classDetailService.html", call -> {
            JSONObject train = s.db.getJSONObject("train");
            JSONObject course = find(rows(train, "classes"), call.param("id"), "课程不存在");
            List<JSONObject> included = new ArrayList<>();
            for (Object id : course.getJSONArray("included")) {
                included.add(find(rows(train, "contents"), id, "课程内容不存在"));
            }
            return row("trainClass", course, "trainTeacher", find(rows(train, "teachers"), course.get("teacherId"), "教练不存在"),
                    "contentList", included, "monthList", months(), "dateNotice", train.get("dateNotice"), "telphone", s.phone());
        });

        s.route("dogwherehome/trainContent/trainContentService.html", call ->
                row("trainContentList", s.db.getJSONObject("train").get("contents")));

        s.route("dogwherehome/trainOrder/commitOrderService.html", call -> {
            JSONObject user = s.user(call.param("uuid"));
            JSONObject train = s.db.getJSONObject("train");
            JSONObject course = find(rows(train, "classes"), call.param("classId"), "课程不存在");
            find(s.list("pets", user.getString("uuid")), call.param("petId"), "还没有选择宠物哦~");
            for (String id : call.param("contentIds").split(",")) {
                find(rows(train, "contents"), id, "还没有选择课程内容哦~");
            }
            String day = new SimpleDateFormat("MM月dd日").format(new Date(Long.parseLong(call.param("date"))));
            return submitted(user, s.order(user, call.param("orderCode"), 6, course.getString("name"), course.getDoubleValue("price"), day));
        });
    }

    /** A JSON object of these keys and values, in order. */
    static JSONObject row(Object... pairs) {
        JSONObject row = new JSONObject(true);
        for (int i = 0; i < pairs.length; i += 2) {
            row.put((String) pairs[i], pairs[i + 1]);
        }
        return row;
    }

    static List<JSONObject> rows(JSONObject parent, String key) {
        return parent.getJSONArray(key).toJavaList(JSONObject.class);
    }

    /** The booking calendar: DAYS days from today, each bookable, by month. */
    static List<JSONObject> months() {
        return BathApi.months(DAYS, day -> row("status", 1, "timeList", new JSONArray())).toJavaList(JSONObject.class);
    }

    /** How many places (seats, tickets) the user's unpaid order orderCode holds: 0 when there is none. */
    static int held(ApiServer s, JSONObject user, String orderCode) {
        JSONObject order = s.unpaidOrder(user, orderCode);
        return order == null ? 0 : order.getIntValue("count");
    }

    /** The answer to an order's submit: its code and price, and the member balance it may be paid from. */
    static JSONObject submitted(JSONObject user, JSONObject order) {
        return row("orderCode", order.get("orderCode"), "price", order.get("price"),
                "vipPayNotice", OrderApi.vipPayNotice(user),
                "levelResult", order.getIntValue("levelResult"), "message", order.get("message"));
    }
}
