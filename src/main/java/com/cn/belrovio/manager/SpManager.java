package com.cn.belrovio.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.cn.altara.entity.User;
import com.cn.altara.utils.ConstantsUtil;

/**
 * The app's saved settings: the logged-in user (as JSON), the login state, the push device token,
 * and the flags and texts the screens keep.
 */
public class SpManager {
    private SharedPreferences sp;

    private SpManager(Context context) {
        sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static SpManager getInstance(Context context) {
        return new SpManager(context);
    }

    /**
     * null logs out: the user and the login state are cleared.
     */
    public void saveUser(User user) {
        sp.edit().putString(ConstantsUtil.KEY_USER_INFO, user == null ? null : JSON.toJSONString(user))
                .putBoolean(ConstantsUtil.KEY_LOGIN_STATUS, user != null && !TextUtils.isEmpty(user.uuid))
                .apply();
    }

    /**
     * Never null: an empty User when none is saved.
     */
    public User getUser() {
        User user = JSON.parseObject(sp.getString(ConstantsUtil.KEY_USER_INFO, null), User.class);
        return user != null ? user : new User();
    }

    public boolean isLogin() {
        return sp.getBoolean(ConstantsUtil.KEY_LOGIN_STATUS, false);
    }

    public void saveDeviceToken(String deviceToken) {
        saveString(ConstantsUtil.KEY_DEVICE_TOKEN, deviceToken);
    }

    public String getDeviceToken() {
        return getString(ConstantsUtil.KEY_DEVICE_TOKEN);
    }

    public void saveBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    public void saveString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return sp.getString(key, null);
    }
}
