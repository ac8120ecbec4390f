/*
 * Converts between maps and JSON for request bodies. Maps become JSON text, optionally
 * percent-encoded. A JSONObject's top-level keys become map entries.
 */
package com.jaltano.sdk.union.util;

import com.jaltano.sdk.union.common.MyCommon;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 请求参数与 JSON 互转
 */
public class HttpParam {

    public static String map2JsonString(Map<String, ?> map) {
        return new JSONObject(map).toString();
    }

    // 先转 JSON, 再做 URL 编码 (utf-8, 空格为 %20)
    public static String map2JsonURLEncodeString(Map<String, ?> map) {
        // Encoding is applied to the whole JSON text, so braces, quotes and colons are escaped
        // too.
        return MyCommon.percentEncode(map2JsonString(map));
    }

    public static HashMap<String, Object> jsonToMap(JSONObject json) {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Values keep their JSON types: a nested object stays a JSONObject, not a map, and
            // JSON null stays JSONObject.NULL.
            map.put(key, json.opt(key));
        }
        return map;
    }
}
