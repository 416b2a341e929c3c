/*
 * Stand-in API, live cameras (the cameras themselves are not rebuilt): seed "lives" gives, per
 * user, the pets watched under an order (its "orderId") and the stream's URL. Opening a stream
 * marks it "open" 1; closing it, 0.
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LiveApi implements ApiServer.Area {

    @Override
    public void register(ApiServer s) {
        s.route("dogwherehome/live/list.html", call -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject live : s.list("lives", s.user(call.param("uuid")).getString("uuid"))) {
                JSONObject pet = PetApi.pet(s, live.getString("petId"));
                JSONObject row = new JSONObject(true);
                row.put("orderId", live.getString("orderId"));
                row.put("headPic", pet.getString("headPic"));
                row.put("petName", pet.getString("name"));
                rows.add(row);
            }
            JSONObject res = new JSONObject(true);
            res.put("petList", rows);
            return res;
        });
        s.route("dogwherehome/live/open.html", call -> {
            JSONObject live = live(s, call);
            live.put("open", 1);
            JSONObject res = new JSONObject(true);
            res.put("url", live.getString("url"));
            res.put("orderId", live.getString("orderId"));
            return res;
        });
        s.route("dogwherehome/live/close.html", call -> {
            live(s, call).put("open", 0);
            return null;
        });
    }

    /** The user's stream of the order the call names, or a Fail. */
    private static JSONObject live(ApiServer s, ApiServer.Call call) {
        for (JSONObject live : s.list("lives", s.user(call.param("uuid")).getString("uuid"))) {
            if (live.getString("orderId").equals(call.param("orderId"))) {
                return live;
            }
        }
        throw new ApiServer.Fail("直播未开通");
    }
}
