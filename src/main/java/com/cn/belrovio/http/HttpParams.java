package com.cn.belrovio.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 描述：请求参数，值都以文本保存
 */
public class HttpParams {
    public Map<String, String> urlParamsMap = new LinkedHashMap<>();

    public void put(String key, Object value) {
        urlParamsMap.put(key, String.valueOf(value));
    }
}
