/*
 * Stand-in for OkGo's persistent cookie store (com.lzy.okgo.cookie.store.DBCookieStore): cookies kept
 * per host in the app's private preferences, so they survive a restart; expired ones are dropped.
 */
package com.lzy.okgo.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Keeps cookies as text lines in SharedPreferences, whereas OkGo's store uses its SQLite database;
 * this class implements no CookieStore interface, so only saveCookie and loadCookie exist.
 */
public class DBCookieStore {
    private final SharedPreferences prefs;

    public DBCookieStore(Context context) {
        prefs = context.getSharedPreferences("okgo_cookies", Context.MODE_PRIVATE);
    }

    /** A cookie with the name, domain and path of a kept one replaces it. */
    public synchronized void saveCookie(HttpUrl url, List<Cookie> cookies) {
        Map<String, Cookie> kept = new LinkedHashMap<>();
        for (Cookie cookie : load(url.host())) {
            kept.put(cookie.name() + ";" + cookie.domain() + ";" + cookie.path(), cookie);
        }
        for (Cookie cookie : cookies) {
            kept.put(cookie.name() + ";" + cookie.domain() + ";" + cookie.path(), cookie);
        }
        StringBuilder text = new StringBuilder();
        for (Cookie cookie : kept.values()) {
            if (cookie.expiresAt() > System.currentTimeMillis()) {
                text.append(cookie).append('\n');
            }
        }
        prefs.edit().putString(url.host(), text.toString()).apply();
    }

    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        for (Cookie cookie : load(url.host())) {
            if (cookie.expiresAt() > System.currentTimeMillis() && cookie.matches(url)) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    private List<Cookie> load(String host) {
        HttpUrl at = new HttpUrl.Builder().scheme("http").host(host).build();
        List<Cookie> cookies = new ArrayList<>();
        for (String line : prefs.getString(host, "").split("\n")) {
            Cookie cookie = Cookie.parse(at, line);
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }
}
