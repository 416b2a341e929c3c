/* Stand-in API, settings and device: the app's latest version, and the push token of a user's device. */
package standin;

import com.alibaba.fastjson.JSONObject;

public class SettingsApi implements ApiServer.Area {

    @Override
    public void register(ApiServer s) {
        s.route("dogwherehome/checkLogin/checkLoginService.html", call -> {
            JSONObject version = s.db.getJSONObject("versions").getJSONObject(call.param("os"));
            if (version == null) {
                throw new ApiServer.Fail("不支持的系统");
            }
            return version;
        });

        s.route("dogwherehome/userDevice/deviceService.html", call -> {
            JSONObject user = s.user(call.param("uuid"));
            user.put("device", call.param("device"));
            user.put("version", call.param("version"));
            user.put("os", call.param("os"));
            ApiServer.log("device of " + user.getString("uuid") + ": " + call.param("device"));
            return null;
        });
    }
}
