/*
 * Ordered set of text parameters that HttpRequest fills, checks and encodes. has and encode are
 * package-private, for the request itself.
 */
package com.alsania.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form or query parameters of one request, kept in insertion order. Values are sent as text.
 */
public class RequestParams {
    private final LinkedHashMap<String, String> values = new LinkedHashMap<>();

    public void put(String key, Object value) {
        // String.valueOf turns null into "null" and an int into its digits. Putting an existing
        // key again replaces its value but keeps its first position.
        values.put(key, String.valueOf(value));
    }

    boolean has(String key) {
        return values.containsKey(key);
    }

    /**
     * "a=1&b=x%20y" in UTF-8, or "" without parameters.
     */
    String encode() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : values.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Key and value both go through URLEncoder's form encoding: a space becomes "+",
                // and "&" or "=" inside a value are escaped, so they cannot split a pair.
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so this branch is not reached in practice.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
