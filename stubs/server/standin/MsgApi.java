/*
 * Stand-in API, messages: the unread counts and latest texts of the two kinds (1 service reminders,
 * 2 system notices), and a kind's messages newest first in day groups, a page of days at a time;
 * the messages listed are marked read.
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MsgApi implements ApiServer.Area {

    @Override
    public void register(ApiServer s) {
        s.route("dogwherehome/message/messageHome.html", call -> {
            String uuid = s.user(call.param("uuid")).getString("uuid");
            JSONObject res = new JSONObject(true);
            String[][] keys = {{"unReadNoticeCount", "lastNotice"}, {"unReadSystemNoticeCount", "lastSystemNotice"}};
            for (int type = 1; type <= keys.length; type++) {
                List<JSONObject> msgs = messages(s, uuid, type);
                res.put(keys[type - 1][0], unread(msgs));
                res.put(keys[type - 1][1], msgs.isEmpty() ? "" : msgs.get(0).getString("content"));
            }
            return res;
        });

        s.route("dogwherehome/message/messageList.html", call -> {
            String uuid = s.user(call.param("uuid")).getString("uuid");
            SimpleDateFormat day = new SimpleDateFormat("yyyy年MM月dd日");
            Map<String, List<JSONObject>> days = new LinkedHashMap<>();
            for (JSONObject msg : messages(s, uuid, Integer.parseInt(call.param("type")))) {
                days.computeIfAbsent(day.format(new Date(msg.getLongValue("addTime"))), k -> new ArrayList<>()).add(msg);
            }
            List<JSONObject> groups = new ArrayList<>();
            for (Map.Entry<String, List<JSONObject>> entry : days.entrySet()) {
                JSONObject group = new JSONObject(true);
                group.put("date", entry.getKey());
                group.put("messageList", entry.getValue());
                groups.add(group);
            }
            JSONObject res = ApiServer.page(call, "messageList", groups);
            for (JSONObject group : (List<JSONObject>) res.get("messageList")) {
                for (JSONObject msg : (List<JSONObject>) group.get("messageList")) {
                    msg.put("read", true);
                }
            }
            return res;
        });
    }

    /** How many of these messages are unread. */
    static long unread(List<JSONObject> msgs) {
        return msgs.stream().filter(msg -> !msg.getBooleanValue("read")).count();
    }

    /** The user's messages of a kind, newest first. */
    private static List<JSONObject> messages(ApiServer s, String uuid, int type) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject msg : s.list("messages", uuid)) {
            if (msg.getIntValue("type") == type) {
                rows.add(msg);
            }
        }
        rows.sort(Comparator.comparingLong((JSONObject msg) -> msg.getLongValue("addTime")).reversed());
        return rows;
    }
}
