/*
 * Puts JsonHelper.toJson behind an instance method, so callers can hold an encoder object.
 */
package com.meldelix.draw2;

import com.meldelix.draw2.net.JsonHelper;

import java.util.Map;

/**
 * Encodes a request body map as JSON text; nested maps, lists, VOs and org.json values included.
 */
public class JsonBodyEncoder {

    public String toJson(Map<String, Object> body) {
        return JsonHelper.toJson(body);
    }
}
