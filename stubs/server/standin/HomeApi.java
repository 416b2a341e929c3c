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
            JSONObject res = new JSONObject(true);
            res.put("userHeadPic", user.getString("headPic"));
            res.put("userName", user.getString("name"));
            res.put("unReadMessageCount", MsgApi.unread(s.list("messages", user.getString("uuid"))));
            return res;
        });
    }
}
