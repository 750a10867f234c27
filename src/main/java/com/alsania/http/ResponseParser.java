/*
 * Single-method hook run on HttpRequest's worker thread; a JSONException it throws turns into
 * HttpRequest's error map.
 */
package com.alsania.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns one reply of the server into what the request's listener reads (for the parsers that the
 * screens pass to HttpRequest, a HashMap holding the status code, the message and the beans).
 */
public interface ResponseParser {
    Object parse(JSONObject json) throws JSONException;
}
