package com.cn.belrovio.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

/**
 * 描述：JSON 缩进格式化，供日志输出
 */
public class JsonFormatUtil {

    /**
     * Keeps the key order; text that isn't JSON comes back unchanged.
     */
    public static String formatJson(String json) {
        try {
            return JSON.toJSONString(JSON.parse(json, Feature.OrderedField), SerializerFeature.PrettyFormat,
                    SerializerFeature.WriteMapNullValue);
        } catch (RuntimeException e) {
            return json;
        }
    }
}
