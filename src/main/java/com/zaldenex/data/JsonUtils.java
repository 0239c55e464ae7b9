/*
 * Reads JSON fields with fixed fallbacks, and decodes Base64 text as UTF-8.
 */
package com.zaldenex.data;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class JsonUtils {

    /**
     * 取整数值，没有时为0
     */
    public static int fetchInt(JSONObject json, String key) {
        // optInt also converts numeric text, so "12" gives 12, while "abc" or a missing key gives
        // 0.
        return json.optInt(key, 0);
    }

    /**
     * 取字符串值，没有时为null
     */
    public static String fetchString(JSONObject json, String key) {
        // A missing key and a JSON null both give null. Other values become text, so 5 gives "5".
        return json.isNull(key) ? null : json.optString(key);
    }

    /**
     * base64 解码为 UTF-8 文本
     */
    public static String base64decode(String text) throws UnsupportedEncodingException {
        // Null passes through, so callers need no check of their own.
        if (text == null) {
            return null;
        }
        return new String(Base64.decode(text, Base64.DEFAULT), "UTF-8");
    }
}
