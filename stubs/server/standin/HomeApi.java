/* Stand-in API, home and menus: the home page, the drawer's menu and the drawer's user summary. */
package standin;

import com.alibaba.fastjson.JSONObject;

public class HomeApi implements ApiServer.Area {

    @Override
    public void register(ApiServer s) {
        s.route("dogwherehome/home/homeService.html", call -> s.db.getJSONObject("home"));

        s.route("dogwherehome/menuLeft/menuLeftService.html", call -> {
            JSONObject res = new JSONObject(true);
            res.put("menuLeftList", s.db.getJSONArray("menus"));
            return res;
        });

        s.route("dogwherehome/menuLeft/menuLeftInfoService.html", call -> {
            JSONObject user = s.user(call.param("uuid"));
            int unread = 0;
            for (JSONObject msg : s.list("messages")) {
                if (user.getString("uuid").equals(msg.getString("uuid")) && !msg.getBooleanValue("read")) {
                    unread++;
                }
            }
            JSONObject res = new JSONObject(true);
            res.put("userHeadPic", user.getString("headPic"));
            res.put("userName", user.getString("name"));
            res.put("unReadMessageCount", unread);
            return res;
        });
    }
}
