/*
 * Stand-in API, account: SMS codes, registration, login by code or password, the password reset,
 * the profile (read and edited) and the Me page's summary. Passwords are kept as they arrive.
 */
package standin;

import com.alibaba.fastjson.JSONObject;

public class AccountApi implements ApiServer.Area {

    @Override
    public void register(ApiServer s) {
        s.route("dogwherehome/sms/smsSendService.html", call -> {
            String type = call.param("type"), phone = call.param("phone");
            boolean known = byPhone(s, phone) != null;
            // register asked for a known phone, or login for a new one: the app goes to the other screen
            int jump = "1".equals(type) && known ? 1 : "2".equals(type) && !known ? 2 : 0;
            if (jump == 0) {
                s.sendCode(phone, type, call.param("orderCode"));
            }
            JSONObject res = new JSONObject(true);
            res.put("jump", jump);
            return res;
        });

        s.route("dogwherehome/user/registerService.html", call -> {
            String phone = call.param("phone");
            if (byPhone(s, phone) != null) {
                throw new ApiServer.Fail("该手机号已注册");
            }
            s.checkCode(phone, "1", null, call.param("smsCode"));
            JSONObject user = new JSONObject(true);
            user.put("uuid", "u" + s.nextId());
            user.put("phone", phone);
            user.put("password", call.param("password"));
            user.put("name", "");
            user.put("headPic", "");
            user.put("birthday", 0);
            user.put("sex", 0);
            user.put("provinceName", "");
            user.put("cityName", "");
            user.put("areName", "");
            user.put("vipTypeName", "注册会员");
            user.put("balance", 0);
            s.db.getJSONArray("users").add(user);
            return answer(user, 0);
        });

        s.route("dogwherehome/user/loginService.html", call -> {
            String phone = call.param("phone");
            JSONObject user = byPhone(s, phone);
            if (user == null) {
                return answer(null, 2);
            }
            if ("1".equals(call.param("loginType"))) {
                s.checkCode(phone, "2", null, call.param("smsCode"));
            } else if (!user.getString("password").equals(call.param("password"))) {
                throw new ApiServer.Fail("密码错误");
            }
            return answer(user, 0);
        });

        s.route("dogwherehome/user/updatePasswordService.html", call -> {
            JSONObject user = byPhone(s, call.param("phone"));
            if (user == null) {
                throw new ApiServer.Fail("该手机号未注册");
            }
            s.checkCode(call.param("phone"), "3", null, call.param("smsCode"));
            user.put("password", call.param("password"));
            return null;
        });

        s.route("dogwherehome/user/userService.html", call -> answer(s.user(call.param("uuid")), 0));

        s.route("dogwherehome/user/updateUserService.html", call -> {
            JSONObject user = s.user(call.param("uuid"));
            for (String key : new String[]{"name", "headPic", "birthday", "sex", "provinceName", "cityName", "areaName"}) {
                String value = call.param(key);
                if (value != null) {
                    user.put(key.equals("areaName") ? "areName" : key, key.equals("birthday") ? Long.valueOf(value)
                            : key.equals("sex") ? Integer.valueOf(value) : value);
                }
            }
            return answer(user, 0);
        });

        s.route("dogwherehome/mine/mineService.html", call -> {
            JSONObject user = s.user(call.param("uuid"));
            String uuid = user.getString("uuid");
            JSONObject res = new JSONObject(true);
            res.put("userName", user.getString("name"));
            res.put("userHeadPic", user.getString("headPic"));
            res.put("unreadMessageCount", MsgApi.unread(s.list("messages", uuid)));
            // recharge orders (type 10) are not in the order list the badge leads to
            res.put("unpayOrderCount", s.list("orders", uuid).stream()
                    .filter(o -> o.getIntValue("paymentStatus") == 0 && o.getIntValue("type") != 10).count());
            res.put("vipTypeName", user.getString("vipTypeName"));
            res.put("vipBalance", user.getLongValue("balance"));
            res.put("telphone", s.phone());
            res.put("petList", s.list("pets", uuid));
            return res;
        });
    }

    private static JSONObject byPhone(ApiServer s, String phone) {
        for (JSONObject user : s.list("users")) {
            if (user.getString("phone").equals(phone)) {
                return user;
            }
        }
        return null;
    }

    /** UserDetailRes: jump, and the user without the password. */
    private static JSONObject answer(JSONObject user, int jump) {
        JSONObject res = new JSONObject(true);
        res.put("jump", jump);
        if (user != null) {
            JSONObject shown = new JSONObject(true);
            shown.putAll(user);
            shown.remove("password");
            res.put("user", shown);
        }
        return res;
    }
}
